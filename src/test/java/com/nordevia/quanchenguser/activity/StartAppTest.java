/*
 * Resolves the app's launch intent and checks that it targets the guide screen. The test pages the
 * guide's ViewPager to its last page and taps its button to reach Home, then waits for
 * server-loaded store text. It prints Home's text and draws the decor view into a PNG. NATIVE
 * graphics mode makes Robolectric render real pixels for that drawing. A second launch then checks
 * that the guide is skipped.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowInsets;

import com.nordevia.quanchenguser.JobTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start command (README): launches the launcher through the package manager's launch
 * intent against the stub backend, walks the guide to the Home tab, prints what it shows and writes
 * target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends JobTestBase {

    @Test
    public void firstLaunchWalksGuideToHomeWithServerStores_nextLaunchSkipsGuide() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LinkPageActivity.class.getName(), launch.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(LinkPageActivity.class, launch).setup().get();
        ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class);
        // The guide has three pages; index 2 is the last one, which holds the button.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The page change is let to settle before the button text is searched for.
        ShadowLooper.idleMainLooper();
        findText(guide.getWindow().getDecorView(), "立即体验").performClick();

        MainActivity main = next(guide, MainActivity.class);
        waitText(main, "老街徽菜馆");
        View screen = main.getWindow().getDecorView();
        System.out.println("---- Home tab ----\n" + texts(screen));
        // A device hands the window the status bar's height as a top inset; Robolectric has no status bar.
        int bar = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        screen.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, bar, 0, 0)).build());
        // The layout is requested and the looper idled after the insets, so views are laid out
        // again with the top inset before drawing.
        screen.requestLayout();
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // Creates the target directory if it is missing, so opening the file does not fail.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());

        Activity second = Robolectric.buildActivity(LinkPageActivity.class, launch).setup().get();
        // Once the guide has been seen, a new launch finishes the guide screen at once and goes
        // straight to Home.
        assertTrue(second.isFinishing());
        next(second, MainActivity.class);
    }
}
