/*
 * Exercises gallery paging, the slideshow and wallpaper saving against a local wallpaper server
 * that serves files from a temporary folder. Each test first writes the server's files with serve,
 * then starts the app with or without storage permission. After that it points AppConfig.baseUrl
 * at the server under the package name. Scrolling the gallery to its last cell loads the next
 * page. Saving downloads the slide's file into AppConfig.picturesDir, which is checked through the
 * saved toast and the file's bytes.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import wallpaperserver.WallpaperServer;

/** Against the wallpaper server stand-in: paging, the server's slides, saving. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private WallpaperServer server;
    private ActivityMain main;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port for each test; the TemporaryFolder is the server's file root.
        server = new WallpaperServer(0, data.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server holds wallpapers 1..total and the bundled image_1. */
    private void serve(int total) throws Exception {
        // The bundled slide's file lives under animated/drawble, and each wallpaper's bytes name
        // its number, so saved bytes show which file was fetched.
        new File(data.getRoot(), "animated/drawble").mkdirs();
        Files.write(data.getRoot().toPath().resolve("animated/drawble/image_1.gif"),
                "bundled 1".getBytes());
        for (int i = 1; i <= total; i++) {
            Files.write(data.getRoot().toPath().resolve("animated/" + i + ".gif"),
                    ("wallpaper " + i).getBytes());
        }
    }

    private byte[] served(String path) throws Exception {
        return Files.readAllBytes(data.getRoot().toPath().resolve(path));
    }

    private void start(boolean storage) {
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        main = AppHost.start();
        // Set after start, so only requests made from here on go to this server.
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getPort() + "/" + main.getPackageName();
        // As on a device, the Pictures folder is there.
        new File(AppConfig.picturesDir).mkdirs();
    }

    private ImageGridFragment loadPage() throws Exception {
        ImageGridFragment gallery = (ImageGridFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        // Cell 22 is the last of the 23 bundled items, so reaching it loads a page; 23 plus 20
        // gives 43.
        AppHost.cell(main, 22);
        AppHost.waitFor(() -> gallery.items.size() == 43);
        return gallery;
    }

    private void save() {
        AppHost.slide(main).findViewById(R.id.includeSave).performClick();
    }

    /** Waits for "Saved to <file>" and checks the file holds the server's file at path. */
    private void assertSaved(String path) throws Exception {
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "));
        File file = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        assertEquals(new File(AppConfig.picturesDir), file.getParentFile());
        // The saved name is Christmas_, then fourteen digits, then .gif.
        assertTrue(file.getName().matches("Christmas_\\d{14}\\.gif"));
        assertArrayEquals(served(path), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTotal() throws Exception {
        serve(25);
        start(false);
        ImageGridFragment gallery = loadPage();
        assertTrue(ShadowToast.showedToast("loading..."));
        // Pages run newest first: item 23 is sl 25 and item 42 is sl 6, twenty items in all; the
        // next page adds sl 5 down to sl 1, for 48 items.
        assertEquals(AppConfig.baseUrl + "/v1/getimage?type=animated&sl=25",
                gallery.items.get(23).getSource());
        assertEquals(AppConfig.baseUrl + "/v1/getimage?type=animated&sl=6",
                gallery.items.get(42).getSource());
        AppHost.cell(main, 42);
        AppHost.waitFor(() -> gallery.items.size() == 48);
        assertEquals(AppConfig.baseUrl + "/v1/getimage?type=animated&sl=1",
                gallery.items.get(47).getSource());
        // All 25 of the server's wallpapers are loaded: no further page.
        ShadowToast.reset();
        AppHost.cell(main, 47);
        // With all 25 wallpapers loaded, reaching the end requests nothing more.
        assertFalse(ShadowToast.showedToast("loading..."));
    }

    @Test
    public void pageErrorsAreToasted() throws Exception {
        serve(0);
        start(false);
        // While the server is down the page fails: the spinner goes, and once the server is back
        // the next scroll asks again.
        int port = server.getPort();
        // The port is kept and reused for the new server, so the app's baseUrl still reaches it.
        server.stop();
        AppHost.cell(main, 22);
        assertTrue(ShadowToast.showedToast("loading..."));
        View spinner = main.findViewById(R.id.linearLayout);
        AppHost.waitFor(() -> spinner.getVisibility() == View.GONE);
        server = new WallpaperServer(port, data.getRoot());
        AppHost.cell(main, 22);
        // serve(0) wrote no wallpapers, so the retried page comes back empty.
        AppHost.waitFor(() -> ShadowToast.showedToast("No more wallpapers"));
        AppHost.offline(main);
        AppHost.cell(main, 22);
        assertTrue(ShadowToast.showedToast("Internet connection Error!"));
    }

    @Test
    public void slideshowAfterAPageHoldsTheServerSlides() throws Exception {
        serve(43);
        start(true);
        loadPage();
        AppHost.openSlideshow(main, 24);
        assertFalse(main.getSupportActionBar().isShowing());
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager holds the 23 bundled items plus the 43 loaded wallpapers and opens at the
        // tapped cell 24.
        assertEquals(23 + 43, pager.getAdapter().getCount());
        assertEquals(24, pager.getCurrentItem());
        // The slide is the tapped wallpaper, sl 42.
        save();
        // Cell 24 is the second loaded wallpaper; with 43 served newest first, that is sl 42.
        assertSaved("animated/42.gif");

        AppHost.slide(main).findViewById(R.id.navButton).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        AppHost.waitFor(() -> drawer.isDrawerOpen(Gravity.START));

        // Page changes are counted; every 10th while offline tells of the connection.
        AppUtils.saveIntPreference(main, "numberOfSliding", 8);
        AppHost.offline(main);
        pager.setCurrentItem(25);
        assertFalse(ShadowToast.showedToast("Internet connection Error!"));
        pager.setCurrentItem(26);
        assertEquals(10, AppUtils.getIntPreference(main, "numberOfSliding"));
        assertTrue(ShadowToast.showedToast("Internet connection Error!"));
    }

    /**
     * Builds a touch event with one finger per x value, all at y 200.
     */
    private static MotionEvent touch(int action, float... x) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x[i];
            at[i].y = 200;
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x.length, fingers, at, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void slideImageZoomsOnPinch() {
        start(false);
        AppHost.openSlideshow(main, 0);
        ImageView image = AppHost.slide(main).findViewById(R.id.image);
        assertTrue(image instanceof TouchImageView);
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        float before = matrix[Matrix.MSCALE_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
        // The second finger goes down at x 260, with its index placed in the action's
        // pointer-index bits.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 260));
        for (int step = 1; step <= 5; step++) {
            // The fingers spread 10 px outward on each side per step, from 200 apart to 300 apart,
            // about 1.5 times the distance.
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60 - 10 * step, 260 + 10 * step));
        }
        image.getImageMatrix().getValues(matrix);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue(matrix[Matrix.MSCALE_X] > 1.2f * before);
    }

    @Test
    public void saveABundledSlide() throws Exception {
        serve(0);
        start(true);
        AppHost.openSlideshow(main, 0);
        save();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertSaved("animated/drawble/image_1.gif");
    }

    @Test
    public void saveWithoutPermissionAsksThenRuns() throws Exception {
        serve(0);
        start(false);
        AppHost.openSlideshow(main, 0);
        save();
        // Without permission, the save is stored as a pending entry and storage is requested with
        // code 2; a denial only shows a toast, and a grant runs the pending save.
        assertEquals("Drawble#image_1#" + AppConfig.picturesDir,
                AppUtils.getPreference(main, "pendingDownload"));
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        main.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Storage permission needed for this action"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSaved("animated/drawble/image_1.gif");
    }

    @Test
    public void saveFailuresAndCancelLeaveNoFile() throws Exception {
        serve(0);
        start(true);
        // serve(0) wrote only image_1, so the slide at position 1 has no file on the server and
        // the save fails.
        AppHost.openSlideshow(main, 1);
        save();
        AppHost.waitFor(() -> ShadowToast.showedToast("Failed !"));
        File pictures = new File(AppConfig.picturesDir);
        // The file count before the failing saves; neither failure may change it.
        int files = pictures.list().length;

        // The connection drops partway through the file: it fails, and no part of it stays.
        String up = AppConfig.baseUrl;
        try (ServerSocket dropping = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // Sends one 4-byte chunk and closes without the final chunk, so the download
                    // breaks partway through.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n"
                            + "Transfer-Encoding: chunked\r\n\r\n4\r\nhalf\r\n").getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            AppConfig.baseUrl = "http://127.0.0.1:" + dropping.getLocalPort();
            ShadowToast.reset();
            save();
            AppHost.waitFor(() -> ShadowToast.showedToast("Failed !"));
        }
        assertEquals(files, pictures.list().length);
        AppConfig.baseUrl = up;

        // The user cancels while the file comes in.
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(0, false);
        List<Runnable> tasks = new ArrayList<>();
        // The download task is queued instead of run, so the dialog can be cancelled before the
        // task starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        save();
        ShadowDialog.getLatestDialog().cancel();
        Thread download = new Thread(tasks.get(0));
        download.start();
        download.join();
        // The cancelled download still writes its file; the file disappears only after its result
        // is handled on the main looper.
        assertEquals(files + 1, pictures.list().length);
        AppHost.idle();
        assertTrue(ShadowToast.showedToast("Download cancel !"));
        assertEquals(files, pictures.list().length);

        AppHost.offline(main);
        save();
        // When offline, saving stops before any download and shows a toast.
        assertTrue(ShadowToast.showedToast("Internet connection Error!"));
    }
}
