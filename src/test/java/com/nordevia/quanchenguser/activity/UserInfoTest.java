/*
 * Exercises the profile screen against the stub backend: editing nickname, sex and birthday, the
 * checks before saving, and changing the avatar by camera or gallery through a crop step,
 * including refused permissions, a removed SD card and server failures. The test plays the outside
 * apps: it takes each started-for-result intent, writes a PNG where that intent asks with picture,
 * and feeds the result back through receiveResult. MediaScanner is registered for the media
 * authority and records the path the camera is given in its static field, which the test then
 * reads. What the server stored is checked through the get_datum answer.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit nickname, sex, birthday, and change the avatar. */
public class UserInfoTest extends JobTestBase {

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under MediaStore.AUTHORITY so calls the platform makes to the media provider
        // reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider: the platform has it scan a camera's file:// output (targetSdk below 30)
     * and hands the camera the content:// uri it answers for that file.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance and the test holds no reference
         * to it; each call overwrites it.
         */
        static String path;

        /**
         * Records the argument as the file path and answers with a fixed content uri, which later
         * shows up as the camera's output.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations answer null or 0.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private UserInfoActivity open(Activity from) throws Exception {
        final UserInfoActivity info = next(from, UserInfoActivity.class);
        // The name field fills only when the profile answer arrives, so a non-empty name marks the
        // screen as loaded.
        waitUntil(() -> text(info, R.id.userinfo_name).length() > 0);
        return info;
    }

    /**
     * The data object of the user_info/get_datum answer; tests compare its fields with what the
     * screen saved.
     */
    private JSONObject datum() throws Exception {
        return me("user_info/get_datum").getJSONObject("data");
    }

    /** The camera or crop app: writes a PNG of this size where it was asked to. */
    private static void picture(String path, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        // PNG ignores the quality value 100; the stream is closed so the app reads complete data.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void popupButton(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must be up before the tap and dismissed by it.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void editNicknameSexBirthday() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_userinfo);
        UserInfoActivity info = open(main);
        // The initial profile of the logged-in user.
        assertEquals("修改资料|小明|男|1990-5-12", text(info, R.id.titlename) + "|" + text(info, R.id.userinfo_name)
                + "|" + text(info, R.id.userinfo_sex) + "|" + text(info, R.id.userinfo_birthday));
        // Spaces around the name are typed on purpose; the server later holds 小明明 without them.
        type(info, R.id.userinfo_name, " 小明明 ");
        click(info, R.id.userinfo_sex);
        // Tapping sex flips it from 男 to 女.
        assertEquals("女", text(info, R.id.userinfo_sex));
        click(info, R.id.userinfo_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker date = picker.getDatePicker();
        // DatePicker months count from 0, so the birthday 1990-5-12 shows month 4 here.
        assertEquals("1990-4-12", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());
        // Month 2 is March, so the field then reads 2000-3-7.
        picker.updateDate(2000, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2000-3-7", text(info, R.id.userinfo_birthday));
        click(info, R.id.userinfo_save);
        waitUntil(info::isFinishing);

        JSONObject d = datum();
        // 女 is stored as sex "0".
        assertEquals("小明明|0|2000-3-7", d.getString("nickname") + "|" + d.getString("sex") + "|" + d.getString("date_birth"));
        // The Me tab in main picks up the new nickname.
        waitText(main, "小明明");
    }

    @Test
    public void profileChecks_expiredSessionGoesToLogin() throws Exception {
        // This account has a name but no sex and no birthday.
        loggedIn("13800000003");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> text(info, R.id.userinfo_name).equals("路人甲"));
        assertEquals("", text(info, R.id.userinfo_sex) + text(info, R.id.userinfo_birthday));
        click(info, R.id.userinfo_save);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        click(info, R.id.userinfo_sex);
        click(info, R.id.userinfo_save);
        assertEquals("请选择出生年月", ShadowToast.getTextOfLatestToast());
        type(info, R.id.userinfo_name, "  ");
        click(info, R.id.userinfo_save);
        // With sex set and birthday still empty, a blank nickname is reported ahead of the missing
        // birthday.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        type(info, R.id.userinfo_name, "路人乙");
        // Confirming the picker without changes sets its initial date, so every field is now
        // valid.
        click(info, R.id.userinfo_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After user_info/sign_out the save is expected to finish the screen and start
        // LoginActivity.
        me("user_info/sign_out");
        click(info, R.id.userinfo_save);
        waitUntil(info::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeAvatarWithCamera_serverStoresIt_meTabShowsIt() throws Exception {
        loggedIn();
        // Both permissions are granted up front so taking a photo goes straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_userinfo);
        UserInfoActivity info = open(main);
        click(info, R.id.userinfo_editlogo);
        popupButton(R.id.btn_take_photo);

        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's output is the content uri MediaScanner answered, not a file uri.
        assertEquals("content://media/external/file/1", camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Writes to the path the provider recorded; 1200x900 tells the crop input apart from the
        // 500x500 output.
        picture(MediaScanner.path, 1200, 900);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop input is the camera's file, still 1200 wide.
        assertEquals(1200, BitmapFactory.decodeFile(crop.intent.getData().getPath()).getWidth());
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        Uri output = crop.intent.getParcelableExtra("output");
        picture(output.getPath(), 500, 500);
        // The crop result carries its output uri as data.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));

        // The upload is done once the stored avatar differs from its initial img/avatar_1.png.
        waitUntil(() -> !datum().getString("avatar").equals("img/avatar_1.png"));
        final String avatar = datum().getString("avatar");
        // Reads the stored file back from the stub server at its relative path.
        InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + avatar).openStream();
        Bitmap stored = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals("500x500", stored.getWidth() + "x" + stored.getHeight());
        // The screen then shows the uploaded image as a 500-wide bitmap.
        waitUntil(() -> ((ImageView) info.findViewById(R.id.userinfo_logo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(500, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.userinfo_logo)).getDrawable()).getBitmap().getWidth());

        // The Me tab reloads; its avatar (the link 我的推广码 passes on) is the stored one.
        waitUntil(() -> {
            // Each try clicks the promo code and consumes the intent it starts; the loop ends once
            // the reloaded tab passes the new avatar as iconurl, with the suffix appended.
            click(main, R.id.self_promocode);
            return ("http://img.example/" + avatar + "@1e_1c_0o_0l_200h_200w_90q.src")
                    .equals(shadowOf(main).getNextStartedActivity().getStringExtra("iconurl"));
        });
    }

    @Test
    public void avatarPermissionsRefused_galleryPick_noSdCard() throws Exception {
        loggedIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The avatar image itself opens the same popup as the edit label.
        click(info, R.id.userinfo_logo);
        popupButton(R.id.btn_take_photo);
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        // Taking a photo asks for two permissions; refusing one of them is enough for the warning.
        assertEquals(2, asked.requestedPermissions.length);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("调用摄像头或SD卡读取权限未授权，授权后才能正常使用！", ShadowToast.getTextOfLatestToast());
        click(info, R.id.userinfo_editlogo);
        popupButton(R.id.btn_pick_photo);
        asked = shadowOf(info).getLastRequestedPermission();
        // Picking from the gallery asks first for storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("SD卡读取权限未授权，授权后才能正常使用！", ShadowToast.getTextOfLatestToast());

        shadowOf(info).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.userinfo_editlogo);
        popupButton(R.id.btn_pick_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " image/*", gallery.intent.getAction() + " " + gallery.intent.getType());
        Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"));
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked image goes straight to the crop step with the picked uri as its data.
        assertEquals(picked, shadowOf(info).getNextStartedActivityForResult().intent.getData());

        click(info, R.id.userinfo_editlogo);
        popupButton(R.id.btn_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // Storage is removed between the camera's start and its result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
        // After the SD warning no crop is started.
        assertFalse("com.android.camera.action.CROP".equals(shadowOf(info).getNextStartedActivityForResult().intent.getAction()));
    }

    @Test
    public void datePickerShownWhileRotated_stillSetsTheBirthday() throws Exception {
        loggedIn();
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        waitUntil(() -> text(c.get(), R.id.userinfo_name).length() > 0);
        click(c.get(), R.id.userinfo_birthday);
        // Recreated while the picker shows; the latest dialog must still be showing and must set
        // the birthday on the new activity.
        c.recreate();
        waitUntil(() -> text(c.get(), R.id.userinfo_name).length() > 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateDate(2000, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2000-3-7", text(c.get(), R.id.userinfo_birthday));
    }

    @Test
    public void serverDown_saveAndOpenTellTheUser() throws Exception {
        loggedIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waits for 小明 so the save sends a loaded profile.
        waitUntil(() -> text(info, R.id.userinfo_name).equals("小明"));
        serverDown();
        click(info, R.id.userinfo_save);
        waitToast("当前网络状态异常或服务器异常");
        // A failed save keeps the screen open.
        assertFalse(info.isFinishing());

        Robolectric.buildActivity(UserInfoActivity.class).setup();
        // A second screen's profile load fails too, giving the second toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("当前网络状态异常或服务器异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAvatarServerDownThenOffline_noticeAndEditingBack() throws Exception {
        loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> text(info, R.id.userinfo_name).length() > 0);
        serverDown();
        // Gallery pick then crop, so the upload starts while the server is down.
        cropNewAvatar(info);
        waitToast("当前网络状态异常或服务器异常");
        // The edit label is expected to be enabled again after the failed upload.
        waitUntil(() -> info.findViewById(R.id.userinfo_editlogo).isEnabled());

        offline();
        cropNewAvatar(info);
        // Offline, the same notice appears and the label is left enabled.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("当前网络状态异常或服务器异常", ShadowToast.getTextOfLatestToast());
        assertTrue(info.findViewById(R.id.userinfo_editlogo).isEnabled());
    }

    /** Picks a photo from the gallery and crops it; the upload then starts. */
    private static void cropNewAvatar(UserInfoActivity info) throws Exception {
        click(info, R.id.userinfo_editlogo);
        popupButton(R.id.btn_pick_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"))));
        // Only the crop's output file is written; the picked file never is.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra("output");
        picture(output.getPath(), 500, 500);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
    }
}
