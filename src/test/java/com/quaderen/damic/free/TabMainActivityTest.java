/*
 * Checks a fresh launch of TabMainActivity: the pager's two pages and their fragments, the
 * recorder tab shown first, AppGlobal.LastTabIdx following each page change, and the IntroActivity
 * splash it starts, which finishes by itself no sooner than 1.5 seconds after it opens. A
 * screenshot of the main window is written along the way.
 */
package com.quaderen.damic.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

    @Test
    public void launch() throws Exception {
        AppGlobal.LastTabIdx = ConstValue.MODE_RECORDER; // as in a new process
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        assertEquals(2, pager.getAdapter().getCount());
        // The fragments are listed in the order the pager added them, so the list index equals the
        // page position.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(ConstValue.MODE_RECORDER) instanceof RecorderActivity);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(ConstValue.MODE_PLAY) instanceof PlayerActivity);
        assertEquals(ConstValue.MODE_RECORDER, pager.getCurrentItem());
        assertEquals(ConstValue.MODE_RECORDER, AppGlobal.LastTabIdx);
        // Written under target so the layout can be looked at; it needs the laid-out window,
        // because a bitmap of zero width or height can't be created.
        writeScreenshot(activity.getWindow().getDecorView(), new File("target/screenshot-main.png"));

        // setCurrentItem calls the page listener before it returns, so LastTabIdx has changed by
        // the next line.
        pager.setCurrentItem(ConstValue.MODE_PLAY);
        assertEquals(ConstValue.MODE_PLAY, AppGlobal.LastTabIdx);
        pager.setCurrentItem(ConstValue.MODE_RECORDER);
        assertEquals(ConstValue.MODE_RECORDER, AppGlobal.LastTabIdx);

        Intent splash;
        // Skips started intents that name no component until reaching the explicit one for the
        // splash.
        do {
            splash = shadowOf(activity).getNextStartedActivity();
        } while (null == splash.getComponent());
        assertEquals(IntroActivity.class.getName(), splash.getComponent().getClassName());
        long shown = System.currentTimeMillis();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, splash).setup().get();
        assertTrue(AppGlobal.isAppLoaded);
        JobsTest.until(intro::isFinishing);
        // At least 1500 ms passed from the splash's start to its finish.
        assertTrue(System.currentTimeMillis() - shown >= 1500);
    }

    static void writeScreenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
