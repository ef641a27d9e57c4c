/*
 * Checks the update flow against a stub backend: the manual check in MoreActivity, the dialog
 * MainActivity shows at launch, the download by UpdateService, and also the double-back exit and
 * the home tab appearing after a stopped or offline launch. newerVersion restarts the server with
 * a seed that offers version 2, waitDialog waits for the dialog and checks its heading, and
 * homeTab tells whether HomeFragment is the visible tab. Tests that launch twice call
 * ShadowDialog.reset in between so waitDialog finds only the new dialog.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.fragment.HomeFragment;
import com.nordevia.quanchenguser.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 检查更新 in 更多, the update dialog at launch and leaving with back. */
public class UpdateTest extends JobTestBase {

    @Before
    public void sdCard() {
        // Every test starts with external storage reported mounted; the download checks then look
        // for nordevia.apk in its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Replaces the server by one whose seed offers version 2 (force_update as given). */
    private void newerVersion(String force) throws Exception {
        // A temp copy, so the shared seed file is never changed; it is deleted when the JVM exits.
        File seed = File.createTempFile("seed", ".txt");
        seed.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.txt")), "UTF-8");
        // The version-1 row; the assertion fails fast if the seed lacks it, because replace would
        // otherwise change nothing. With force "1" the row becomes "\n2|2.0|update-2.0.apk|1|".
        String latest = "\n1|1.0|update-1.0.apk|0|";
        assertTrue(text.contains(latest));
        Files.write(seed.toPath(), text.replace(latest, "\n2|2.0|update-2.0.apk|" + force + "|").getBytes("UTF-8"));
        // The old server is stopped before a new one starts on port 0; the test then reads the
        // chosen port from server.port().
        server.stop();
        // The property is in place only while start runs and is cleared right after.
        System.setProperty("stubserver.seed", seed.getPath());
        server = BackendServer.start(0);
        System.clearProperty("stubserver.seed");
        // The port changes with each restart, so the app's base url is pointed at the new one.
        System.setProperty("nordevia.serverurl", "http://127.0.0.1:" + server.port() + "/");
    }

    private Dialog waitDialog() throws Exception {
        // Waits for a dialog that is showing, not merely one that was created.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first line of all texts in the dialog must be the heading.
        assertEquals("有新的版本！", texts(dialog.getWindow().getDecorView()).split("\n")[0]);
        return dialog;
    }

    private static String button(Dialog dialog, int id) {
        return ((Button) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void checkForUpdateInMore_noneThenNewerDownloadedByUpdateService() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more, R.id.selfmore_checkupdate);
        waitToast("已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());

        newerVersion("0");
        click(more, R.id.selfmore_checkupdate);
        Dialog dialog = waitDialog();
        // The positive-id button reads 稍后更新 and the negative-id one 立即更新; tapping the negative one
        // starts the download.
        assertEquals("稍后更新", button(dialog, R.id.dialog_positive));
        assertEquals("立即更新", button(dialog, R.id.dialog_negative));
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(more).getNextStartedService();
        if (service.getComponent().getClassName().endsWith("HXIMService")) { // started by the application
            service = shadowOf(more).getNextStartedService();
        }
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Server base, then download/, then the file name from the seed row.
        String url = "http://127.0.0.1:" + server.port() + "/download/update-2.0.apk";
        assertEquals(url, service.getStringExtra("url"));

        // Runs the service with the captured intent as start id 1; the download is expected to
        // fail, leave no file and start no installer.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        waitToast("下载失败!");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "nordevia.apk").exists());
        assertNull(shadowOf(more).getNextStartedActivity()); // no installer
    }

    @Test
    public void launchWithNewerVersion_laterGoesHome_cancelOfForcedCloses() throws Exception {
        // force_update "0": choosing later dismisses the dialog and the home page loads.
        newerVersion("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = waitDialog();
        assertEquals("立即更新", button(dialog, R.id.dialog_negative));
        assertEquals("稍后更新", button(dialog, R.id.dialog_positive));
        dialog.findViewById(R.id.dialog_positive).performClick();
        waitText(main, "老街徽菜馆");
        assertFalse(main.isFinishing());

        // With force_update "1" the positive button reads 取消, and tapping it finishes the
        // activity.
        newerVersion("1");
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = waitDialog();
        assertEquals("取消", button(dialog, R.id.dialog_positive));
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchUpdateNow_refusesForeignFile_permissionRefusedClosesForced() throws Exception {
        newerVersion("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start's location prompt is answered first: on a device it stands over the app's dialog.
        answer(main, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
        waitDialog().findViewById(R.id.dialog_negative).performClick();
        // Updating now first asks for storage permission; refusing it under a forced update
        // finishes the activity.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answer(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        assertTrue(main.isFinishing());

        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitDialog().findViewById(R.id.dialog_negative).performClick();
        waitToast("下载失败!");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "nordevia.apk").exists());
        assertFalse(main.isFinishing()); // the installer would follow
        // A copy, because main is reassigned above and a lambda can only capture an effectively
        // final local.
        MainActivity refused = main;
        waitUntil(() -> homeTab(refused));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        // The first press only warns.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app compares wall-clock times
        // More than two seconds later this press counts as a first one again: no exit, a second
        // toast, count 2.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // Within the window after the last press, this one exits.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void storeAnswerAfterStateSaved_thenLaunchOffline_homeTabShows() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause, save state and stop right after setup, so the store answer comes in after state
        // was saved; the home tab must still be shown.
        c.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> homeTab(c.get()));
        // After resuming, the store list shows.
        c.start().resume();
        waitText(c.get(), "老街徽菜馆");

        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the toast is up as soon as setup returns, and the home tab still follows.
        assertEquals("当前网络状态异常或服务器异常", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> homeTab(main));
    }

    @Test
    public void updateNowDownloadFails_homeTabFollows() throws Exception {
        newerVersion("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog dialog = waitDialog();
        // The server goes down after the dialog appears, so the version check succeeded and only
        // the download fails.
        serverDown();
        dialog.findViewById(R.id.dialog_negative).performClick();
        waitToast("下载失败!");
        waitUntil(() -> homeTab(main));
    }

    @Test
    public void checkForUpdateInMore_serverDownTellsTheUser() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Down before the tap, so the check itself fails.
        serverDown();
        click(more, R.id.selfmore_checkupdate);
        waitToast("当前网络状态异常或服务器异常");
    }

    private static boolean homeTab(MainActivity main) {
        Fragment tab = main.getFragmentManager().findFragmentById(R.id.tabcontent);
        // A HomeFragment that is present but hidden does not count.
        return tab instanceof HomeFragment && !tab.isHidden();
    }
}
