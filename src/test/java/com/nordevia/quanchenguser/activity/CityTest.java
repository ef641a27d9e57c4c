/*
 * Tests how the place that the home and merchant lists load from is chosen. The routes are the
 * district popup under the location label, the city screen reached from that popup, and locating
 * after permission requests. Each test starts from home() and reads results from the label, the
 * home list (polled by waitListShows), the merchant tab's list and the values stored in
 * MyRequestQueue.token. The location test feeds its fixes through baidu.location system properties
 * and clears them in finally.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a district or a city, or locate. */
public class CityTest extends JobTestBase {

    /** Taps the district label and returns the district popup. */
    private PopupWindow districtPopup(MainActivity main) {
        click(main, R.id.tv_locationsetting);
        // The popup is found through the application shadow, which gives the most recent popup
        // window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String items(PopupWindow popup) {
        ListView list = (ListView) popup.getContentView().findViewById(R.id.district_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are joined with single spaces in list order, and the trim removes the last
            // space, giving for example "屯溪区 黄山区 徽州区 歙县".
            sb.append(list.getItemAtPosition(i)).append(' ');
        }
        return sb.toString().trim();
    }

    private void waitListShows(final MainActivity main, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.findViewById(R.id.noscrolllistview)).contains(text);
            }
        });
    }

    private static String label(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_locationsetting)).getText().toString();
    }

    @Test
    public void pickDistrictReloadsHomeAndMerchants() throws Exception {
        final MainActivity main = home();
        click(main, R.id.tabitem2);
        // The merchant tab is loaded first so its list holds the first district's shops, which
        // makes the later check prove a reload.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.findViewById(R.id.listView3)).startsWith("时代影城\n");
            }
        });
        click(main, R.id.tabitem1);

        PopupWindow popup = districtPopup(main);
        assertEquals("屯溪区", ((TextView) popup.getContentView().findViewById(R.id.district_current)).getText());
        assertEquals("屯溪区 黄山区 徽州区 歙县", items(popup));
        // Index 1 is the second district listed, 黄山区.
        tapItem((ListView) popup.getContentView().findViewById(R.id.district_list), 1);
        assertTrue(!popup.isShowing());
        assertEquals("黄山区", label(main));
        waitListShows(main, "汤口农家菜");
        assertTrue(texts(main.findViewById(R.id.noscrolllistview)).contains("山门景区票务"));
        // The home list now keeps only 黄山区 places, and 老街徽菜馆 from the first district is gone.
        assertTrue(!texts(main.findViewById(R.id.noscrolllistview)).contains("老街徽菜馆"));

        click(main, R.id.tabitem2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.findViewById(R.id.listView3)).contains("汤口农家菜");
            }
        });
        View merchants = main.findViewById(R.id.listView3);
        assertTrue(texts(merchants), !texts(merchants).contains("老街徽菜馆"));
        // The merchant tab shows the picked district too.
        assertEquals("黄山区", ((TextView) main.findViewById(R.id.storelist_district)).getText().toString());
    }

    @Test
    public void pickCityThenDistrictReloadsHome() throws Exception {
        MainActivity main = home();
        districtPopup(main).getContentView().findViewById(R.id.district_city).performClick();
        CityActivity city = next(main, CityActivity.class);
        String screen = texts(city.getWindow().getDecorView());
        assertTrue(screen, screen.contains("地区选择\n当前定位城市：黄山\n选择城市\n黄山\n合肥\n杭州\n"));

        // Grid index 1 is 合肥, the second city listed.
        tapItem((AdapterView<?>) city.findViewById(R.id.gridView), 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("合肥", ((TextView) content.findViewById(R.id.district_current)).getText());
        // Opened from the city screen, the popup hides its city and locate buttons and lists that
        // city's districts.
        assertEquals(View.GONE, content.findViewById(R.id.district_city).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.district_locate).getVisibility());
        assertEquals("蜀山区 包河区 庐阳区", items(popup));
        tapItem((ListView) content.findViewById(R.id.district_list), 1);
        // Picking a district there closes the city screen and reloads Home.
        assertTrue(city.isFinishing());

        waitListShows(main, "包河夜宵");
        assertEquals("包河区", label(main));
        // The district popup now lists the chosen city's districts.
        assertEquals("蜀山区 包河区 庐阳区", items(districtPopup(main)));
    }

    @Test
    public void locateAfterPermissions_refusedNoFixNoDistrictOrFix() throws Exception {
        MainActivity main = home();
        ShadowActivity shadow = shadowOf(main);
        try {
            // Refused permissions.
            districtPopup(main).getContentView().findViewById(R.id.district_locate).performClick();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
            // Every requested permission is answered as denied.
            int[] refused = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
            assertEquals("定位权限未授权，授权后才能正常使用！", ShadowToast.getTextOfLatestToast());

            // Granted, but the device has no fix: nothing changes.
            districtPopup(main).getContentView().findViewById(R.id.district_locate).performClick();
            request = shadow.getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A fresh int[] is all zeros, which is PERMISSION_GRANTED, so every permission is
            // answered as granted.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            int toasts = ShadowToast.shownToastCount();
            // Fifty rounds of idling with 20 ms sleeps give about a second for any location answer
            // to arrive.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals("屯溪区", label(main));
            // No district was stored, and the toast count shows that no message appeared.
            assertNull(MyRequestQueue.token.getString("district", null));
            assertEquals(toasts, ShadowToast.shownToastCount());

            // A fix without a district.
            System.setProperty("baidu.location.latitude", "30.271000");
            System.setProperty("baidu.location.longitude", "118.145000");
            System.setProperty("baidu.location.city", "黄山市");
            districtPopup(main).getContentView().findViewById(R.id.district_locate).performClick();
            // A fix with a city but no district gives the permission toast and keeps the old
            // label.
            waitToast("请开启定位权限");
            assertEquals("屯溪区", label(main));

            // A fix in 黄山区: matched in the city list, Home reloads there, distances from the fix.
            System.setProperty("baidu.location.district", "黄山区");
            districtPopup(main).getContentView().findViewById(R.id.district_locate).performClick();
            waitListShows(main, "汤口农家菜\n1\n人评论\n关注 \n0\n汤口镇寨西路7号\n0m");
            assertEquals("黄山区", label(main));
            assertEquals("黄山市", MyRequestQueue.token.getString("city", null));
            assertEquals("黄山区", MyRequestQueue.token.getString("district", null));
            // Coordinates are stored with trailing zeros dropped, so 30.271000 becomes 30.271. The
            // longitude is stored under the key lontitude.
            assertEquals("30.271", MyRequestQueue.token.getString("latitude", null));
            assertEquals("118.145", MyRequestQueue.token.getString("lontitude", null));
        } finally {
            // Clearing the properties leaves later tests without a fix.
            for (String key : new String[]{"latitude", "longitude", "city", "district"}) {
                System.clearProperty("baidu.location." + key);
            }
        }
    }
}
