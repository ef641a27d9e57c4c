/*
 * Drives a store page into its photo screen and checks what that screen lists and what a tapped
 * photo opens. openPhotos starts the store page for a given store id, waits for the store's name,
 * taps the photo label and returns the photo screen that tap starts; both tests go through it.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The store page's photo label opens the photo grids; a tapped photo opens full screen. */
public class StorePhotosTest extends JobTestBase {

    /**
     * The name is awaited before the tap so the label acts on a store whose data has arrived.
     */
    private HomeStoreImageActivity openPhotos(String did, String name) throws Exception {
        HomeStoreActivity store = Robolectric.buildActivity(HomeStoreActivity.class,
                new Intent().putExtra("id", did)).setup().get();
        waitText(store, name);
        click(store, R.id.zoom_count);
        return next(store, HomeStoreImageActivity.class);
    }

    @Test
    public void photoLabelOpensExteriorAndInteriorGrids_tapOpensThatPhoto() throws Exception {
        HomeStoreImageActivity photos = openPhotos("1001", "老街徽菜馆");
        waitText(photos, "老街徽菜馆");
        // Final because the lambda in the wait below reads it.
        final GridView outside = (GridView) photos.findViewById(R.id.store_grid_view);
        GridView inside = (GridView) photos.findViewById(R.id.store_inner_grid_view);
        // The grids get their adapters only once the photos arrive, so items and counts are read
        // after this wait.
        waitUntil(() -> outside.getAdapter() != null);
        assertEquals(Arrays.asList("http://images.example/img/laojie_front.png", "http://images.example/img/laojie_sign.png"),
                Arrays.asList(outside.getAdapter().getItem(0), outside.getAdapter().getItem(1)));
        assertEquals(2, outside.getAdapter().getCount());
        assertEquals(2, inside.getAdapter().getCount());

        // Position 1 is the second interior photo; the pager is expected to open on that index and
        // hold the interior list, not the exterior one.
        inside.performItemClick(inside.getChildAt(1), 1, 1);
        HomeStoreBigImageActivity big = next(photos, HomeStoreBigImageActivity.class);
        ViewPager pager = (ViewPager) big.findViewById(R.id.bigimage_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("http://images.example/img/laojie_hall.png", "http://images.example/img/laojie_room.png"),
                big.getIntent().getStringArrayListExtra("list"));
    }

    @Test
    public void storeWithoutPhotos_toast() throws Exception {
        // Store 1003 has no photos, so the screen shows this toast instead of filled grids.
        waitText(openPhotos("1003", "黄山烧饼铺"), "黄山烧饼铺");
        waitToast("暂无商家店铺图片");
    }
}
