/*
 * Runs the whole app under Robolectric with native graphics, against a local wallpaper server that
 * serves stubs/server-data from a free port. The server address reaches the app through the
 * wallpaper.server system property. After start, the window is drawn, background loads get one
 * second, the looper is idled and the window is drawn again. Then every visible non-empty text is
 * printed along with the gallery count, and the final frame is saved as a PNG.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import wallpaperserver.WallpaperServer;

/**
 * The app's start here, hosted by Robolectric: mvn -B test -Dtest=AppLauncher. It starts the
 * wallpaper server stand-in with stubs/server-data, starts the app as the launcher does, prints
 * what is on screen and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 asks for any free port; getPort reports the one that was bound.
        WallpaperServer server = new WallpaperServer(0, new File("stubs/server-data"));
        System.setProperty("wallpaper.server", "http://127.0.0.1:" + server.getPort());
        // As on a device: the user has granted storage and the Pictures folder exists.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        ActivityMain main = AppHost.start();
        View root = main.getWindow().getDecorView();
        AppHost.draw(root);
        // Waits in real time so loads started by the first draw can finish before the looper
        // delivers their results.
        Thread.sleep(1000);
        AppHost.idle();
        Bitmap screen = AppHost.draw(root);
        print(root);
        GridView grid = main.findViewById(R.id.gridView);
        System.out.println("Gallery items: " + grid.getAdapter().getCount());
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
        server.stop();
    }

    /**
     * Walks the view tree depth-first and prints only shown TextViews that hold text, in layout
     * order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
