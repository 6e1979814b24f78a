/*
 * Robolectric tests that start ActivityMain through AppHost.start and check what a fresh start
 * shows: the toolbar title, the drawer, the ad view and the gallery fragment in frame_container.
 * One test replaces MobileAds.initialize with a shadow that throws, and still expects the storage
 * request and the gallery. Another test takes the storage permission through a denial, a grant, a
 * restart flagged for a rationale and an already-granted restart. At each step it checks the
 * request, the toasts and the app data folder. The last test opens the slideshow at cell 3 and
 * checks that the pager matches the 23-cell, two-column grid.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.MobileAds;

import java.io.File;

/** The start, the storage permission asked at start, and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void splashStartsMainWithToolbarDrawerAdAndGallery() {
        ActivityMain main = AppHost.start();
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(R.id.toolbar).isShown());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(main.findViewById(R.id.adView).isShown());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof ImageGridFragment);
    }

    /** The ad SDK failing at start. */
    @Implements(MobileAds.class)
    public static class FailingAds {
        /**
         * Robolectric shadow: while a test uses it, every call to MobileAds.initialize throws
         * instead of running the class's own body.
         */
        @Implementation
        protected static void initialize(Context context, String appId) {
            throw new IllegalStateException("no ads");
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the ads package; without it the shadow
     * would not replace MobileAds there.
     */
    @Test
    @Config(shadows = FailingAds.class, instrumentedPackages = "com.google.android.gms.ads")
    public void failingAdsStillAskForStorageAndShowTheGallery() {
        ActivityMain main = AppHost.start();
        // Request code 1 shows that the start went on past the failed ad setup to ask for storage.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof ImageGridFragment);
    }

    @Test
    public void storagePermissionAtStart() {
        ActivityMain main = AppHost.start();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        File folder = new File(AppConfig.appDataDir);
        // delete removes only an empty folder, so clearing it first lets the existence checks show
        // what each permission result did.
        folder.delete();
        String[] asked = {STORAGE};
        // Denied: a toast is shown and the folder stays absent.
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Permission is needed"));
        assertFalse(folder.exists());
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(folder.exists());

        // After an earlier denial only a toast is shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        main = AppHost.start();
        // A fresh activity's shadow starts with no recorded request, so null means this start
        // asked for nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertTrue(ShadowToast.showedToast("Storage permission is disabled."));

        // Granted: the folder is made at start and nothing is asked.
        folder.delete();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main = AppHost.start();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertTrue(folder.exists());
    }

    @Test
    public void galleryTapOpensSlideshowAtThatCell() {
        ActivityMain main = AppHost.start();
        GridView grid = main.findViewById(R.id.gridView);
        // 23 cells in two columns; the pager below must page through the same 23.
        assertEquals(23, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        AppHost.openSlideshow(main, 3);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof ImageSlideFragment);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(23, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
    }
}
