/*
 * Drives the main activity's user actions under Robolectric and checks the intents, dialogs,
 * toasts and fragments they produce. Each test starts from a new ActivityMain with storage already
 * granted. The helpers read started activities from the shadow application, fetch the fragment in
 * frame_container, and pick items from the slide's option popup or the navigation drawer. Started
 * intents queue up in the shadow, so each started() call consumes exactly one of them, and null
 * means nothing was started.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing, store pages, the email dialogs, the drawer, the toolbar menu and back. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    private ActivityMain main;

    @Before
    public void start() {
        // Storage granted, so the start asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppHost.start();
    }

    /**
     * Takes the oldest intent not yet read, so tests see intents in the order the app started
     * them.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String viewed() {
        // Only the data URI matters for store and web pages; when nothing was started, this throws
        // a NullPointerException.
        return started().getDataString();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Picks an item of the slide's option popup. */
    private void popup(String title) {
        AppHost.slide(main).findViewById(R.id.optionButton).performClick();
        // The popup's content may be the list itself or a container whose first child is the list.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        ListView list = content instanceof ListView ? (ListView) content
                : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by their shown title; when no title matches, nothing is clicked
            // and the next check finds no intent.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private void nav(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void shareTheApp() {
        AppHost.openSlideshow(main, 0);
        popup("Share this app");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String name = main.getString(R.string.appFullName);
        assertEquals(name, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the app name, a newline, then a store address ending in the package
        // id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + "\n"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/store/apps/details?id=" + main.getPackageName()));
    }

    @Test
    public void storePagesFallBackToTheWebAndNeedTheNetwork() {
        AppHost.openSlideshow(main, 0);
        popup("Rate this app");
        assertEquals("market://details?id=" + main.getPackageName(), viewed());
        popup("Try other apps");
        assertEquals("market://search?q=pub:exampledeveloper", viewed());

        // No store app: a browser takes the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        popup("Rate this app");
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                viewed());

        // With no active network, the app must start nothing and show a toast instead.
        AppHost.offline(main);
        popup("Try other apps");
        assertNull(started());
        assertTrue(ShadowToast.showedToast("Internet connection Error!"));
    }

    @Test
    public void emailDialogsSendThroughAChooser() {
        nav(R.id.nav_appidea);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Send App idea", shadowOf(dialog).getTitle());
        assertEquals("App Title", ((TextView) dialog.findViewById(R.id.textViewSubject)).getText());
        assertEquals("Description of your App",
                ((EditText) dialog.findViewById(R.id.editTextMessage)).getHint());

        nav(R.id.nav_report);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Send Email", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.editTextTo)).setText("me@example.org");
        ((EditText) dialog.findViewById(R.id.editTextSubject)).setText("Bug");
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("It broke");
        dialog.findViewById(R.id.buttonSend).performClick();
        Intent chooser = started();
        assertEquals("Choose an Email client :", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("me@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The app appends a blank line, a dash, the app name and a version number to the message.
        String signed = "It broke\n\n-" + main.getString(R.string.appFullName) + " 1.0.1";
        assertEquals(signed, email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());

        // No email client: the text stays in the fields.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        nav(R.id.nav_report);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextTo)).setText("me@example.org");
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("It broke");
        dialog.findViewById(R.id.buttonSend).performClick();
        assertTrue(ShadowToast.showedToast("No email client installed."));
        assertEquals("me@example.org",
                ((EditText) dialog.findViewById(R.id.editTextTo)).getText().toString());
        // The message field keeps the signed text, because the signature was added before the send
        // was attempted.
        assertEquals(signed,
                ((EditText) dialog.findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void everyDrawerItemActsAndClosesTheDrawer() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // nav_1 must leave the shown fragment and start nothing; nav_exit comes last because it
        // finishes the activity.
        int[] items = {R.id.nav_home, R.id.nav_1, R.id.nav_rate, R.id.nav_share, R.id.nav_tryapp,
                R.id.nav_report, R.id.nav_appidea, R.id.nav_exit};
        for (int item : items) {
            Fragment before = shown();
            drawer.openDrawer(Gravity.START, false);
            nav(item);
            // The drawer closes with an animation, so the looper and frames are run until it is
            // shut.
            AppHost.waitFor(() -> !drawer.isDrawerOpen(Gravity.START));
            if (item == R.id.nav_home) {
                // Home puts up a new ImageGridFragment even though a gallery is already shown.
                assertNotSame(before, shown());
                assertTrue(shown() instanceof ImageGridFragment);
            } else if (item == R.id.nav_1) {
                assertSame(before, shown());
                assertNull(started());
            } else if (item == R.id.nav_rate) {
                assertEquals("market://details?id=" + main.getPackageName(), viewed());
            } else if (item == R.id.nav_share) {
                assertEquals(Intent.ACTION_CHOOSER, started().getAction());
            } else if (item == R.id.nav_tryapp) {
                assertEquals("market://search?q=pub:exampledeveloper", viewed());
            } else if (item == R.id.nav_report || item == R.id.nav_appidea) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                // Dismissed so that the next item's dialog becomes the latest one.
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolbarMenu() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar menu is filled after start, so the test waits until its four items exist.
        AppHost.waitFor(() -> toolbar.getMenu().size() == 4);
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        toolbar.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        assertEquals("market://details?id=" + main.getPackageName(), viewed());
        toolbar.getMenu().performIdentifierAction(R.id.menu_tryapp, 0);
        assertEquals("market://search?q=pub:exampledeveloper", viewed());
        toolbar.getMenu().performIdentifierAction(R.id.menu_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void back() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Fragment gallery = shown();
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        AppHost.waitFor(() -> !drawer.isDrawerOpen(Gravity.START));
        assertSame(gallery, shown());

        // From the slideshow back to the same gallery, its items kept.
        AppHost.openSlideshow(main, 0);
        assertTrue(shown() instanceof ImageSlideFragment);
        main.onBackPressed();
        AppHost.idle();
        assertSame(gallery, shown());
        // All 23 gallery items are still there after returning, so the gallery fragment was not
        // rebuilt.
        assertEquals(23, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
        assertFalse(main.isFinishing());
        // No back stack: the default, which finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A gallery with a back stack finishes the app.
        main = AppHost.start();
        AppHost.openSlideshow(main, 0);
        nav(R.id.nav_home);
        AppHost.idle();
        assertTrue(shown() instanceof ImageGridFragment);
        // Choosing Home from the slideshow pushed one back-stack entry; back then finishes the
        // activity instead of popping it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
