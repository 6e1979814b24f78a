/*
 * Test helpers that play the device's part. They launch the app through the splash activity, draw
 * the window so that views waiting for a frame can go on, and run the main looper where background
 * work posts its results. The gallery and slideshow helpers draw first, then idle the looper,
 * before they look up views. waitFor polls a condition while moving both the looper's clock and
 * the frames forward.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device does: starts the app from its launcher intent and runs the main
 * looper, where the app's background work posts its results.
 */
final class AppHost {

    /** Starts ActivitySplash as the launcher does, then the activity it forwards to. */
    static ActivityMain start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle();
        return main;
    }

    /** Nothing draws the window here: drawing it lets views that wait for a frame go on. */
    static Bitmap draw(View root) {
        // createBitmap rejects a zero size, so each side is at least 1 pixel even before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scrolls the gallery to the cell at position and returns its view. */
    static View cell(ActivityMain main, int position) {
        GridView grid = main.findViewById(R.id.gridView);
        grid.setSelection(position);
        draw(main.getWindow().getDecorView());
        idle();
        // A GridView's children are only its visible cells, so the position is made relative to
        // the first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Taps the gallery's cell at position, which opens the slideshow there. */
    static void openSlideshow(ActivityMain main, int position) {
        cell(main, position).performClick();
        idle();
    }

    /** The page view the slideshow shows now. */
    static View slide(ActivityMain main) {
        ViewPager pager = main.findViewById(R.id.pager);
        draw(main.getWindow().getDecorView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    static void offline(Context context) {
        // A null active network is what the app treats as being offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock and the window's frames until done holds, for at most ten
     * seconds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Real time bounds the wait, while each turn moves the looper's clock forward by 10 ms so
        // delayed posts and animations progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Draws the window of the activity held in ActivityMain.activity, so an ActivityMain
            // must already have started.
            draw(ActivityMain.activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails the test if the deadline passed without the condition holding.
        assertTrue(done.getAsBoolean());
    }
}
