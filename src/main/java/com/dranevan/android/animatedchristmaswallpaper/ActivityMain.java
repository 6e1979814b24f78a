/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a banner ad and a frame_container
 * into which fragments are swapped, starting with ImageGridFragment. onCreate publishes the
 * drawer, the activity, its context and its fragment manager in static fields, which
 * SlidePagerAdapter reads, so those fields hold values only after onCreate has run. Toolbar items,
 * drawer items and popup choices all route to AppActions helpers for sharing, store pages and
 * email dialogs. Storage permission answers come back through onRequestPermissionsResult, where
 * request code 2 resumes a save that SlidePagerAdapter parked in the pendingDownload preference.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ActivityMain extends android.support.v7.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so that pages built by SlidePagerAdapter can open the drawer; each onCreate
     * overwrites these four fields with the newest instance's values.
     */
    public static DrawerLayout drawerLayout;
    public static Activity activity;
    public static Context context;
    public static FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Toolbar calling...
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Navigation Drawer calling...
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon, and syncState sets that
        // icon to match the drawer's current open or closed state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // NavigationView calling...
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Contexts...
        activity = ActivityMain.this;
        context = ActivityMain.this;
        fragmentManager = getSupportFragmentManager();

        // AdView calling...
        try {
            // Any Error or Exception from ad setup is swallowed, so the permission check and
            // gallery setup below still run.
            MobileAds.initialize(this, getString(R.string.appID));
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Error | Exception e) {
            // Ignored.
        }

        // Check for storage permission, In api 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 storage access is granted at run time, so the app folder is created now
            // only if permission is already held; otherwise AppUtils asks, and creation waits for
            // onRequestPermissionsResult. Below API 23 the folder is created directly.
            if (AppUtils.hasStoragePermission(context)) {
                AppActions.createAppFolder();
            } else {
                AppUtils.checkStoragePermission(activity, context);
            }
        } else {
            AppActions.createAppFolder();
        }

        // This creates app gallery on startup...
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the fragment manager restores what
            // frame_container held, and replacing it again would discard that state.
            fragmentManager.beginTransaction().
                    replace(R.id.frame_container, new ImageGridFragment()).commit();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 only creates the app folder or shows a warning; code 2 also finishes the
        // save that was pending when permission was requested.
        switch (requestCode) {
            case 1:
                // An empty grantResults array is treated as a denial, like an explicit refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppActions.createAppFolder();
                } else {
                    AppUtils.showLongToast(context, "Permission is needed");
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppActions.createAppFolder();
                    // pendingDownload holds type#source#directory as written by SlidePagerAdapter,
                    // so "Url#pic.jpg#dir" splits into index 0 "Url", 1 "pic.jpg" and 2 "dir", the
                    // order in which openImage takes type, source and directory.
                    AppActions.openImage(activity,
                            context,
                            AppUtils.getPreference(context, "pendingDownload").split("#")[0],
                            AppUtils.getPreference(context, "pendingDownload").split("#")[1],
                            AppUtils.getPreference(context, "pendingDownload").split("#")[2]);
                } else {
                    AppUtils.showShortToast(context, "Storage permission needed for this action");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        try {
            // Back first closes an open drawer. With entries on the back stack, it leaves the app
            // if frame_container already shows the image grid and otherwise pops one entry; with
            // none, the default behaviour applies. Any Error or Exception, including an empty
            // frame_container making findFragmentById return null, is swallowed.
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else if (fragmentManager.getBackStackEntryCount() > 0) {
                // Checking last fragment to decide exit from app or not.
                if (fragmentManager.findFragmentById(R.id.frame_container).getClass().
                        getName().equals(ImageGridFragment.class.getName())) {
                    ActivityMain.this.finish();
                } else {
                    fragmentManager.popBackStack();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Error | Exception e) {
            // Ignored.
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returning true marks the click handled; ids not matched here fall through to the
        // superclass.
        if (id == R.id.menu_share) {
            AppActions.shareApp(context);
            return true;
        } else if (id == R.id.menu_rate) {
            AppActions.openStorePage(context, "rateApp", "", "");
            return true;
        } else if (id == R.id.menu_tryapp) {
            AppActions.openStorePage(context, "developerPage", "exampledeveloper", "");
            return true;
        } else if (id == R.id.menu_exit){
            ActivityMain.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home replaces whatever frame_container shows with a new ImageGridFragment without adding
        // to the back stack; every branch, including nav_1 which does nothing, ends with the
        // drawer closing below.
        if (id == R.id.nav_home) {
            fragmentManager.beginTransaction().
                    replace(R.id.frame_container, new ImageGridFragment()).commit();
        } else if (id == R.id.nav_1) {
            // Nothing to do for this item.
        } else if (id == R.id.nav_exit) {
            ActivityMain.this.finish();
        } else if (id == R.id.nav_rate) {
            AppActions.openStorePage(context, "rateApp", "", "");
        } else if (id == R.id.nav_share) {
            AppActions.shareApp(context);
        } else if (id == R.id.nav_tryapp) {
            AppActions.openStorePage(context, "developerPage", "exampledeveloper", "");
        } else if (id == R.id.nav_report) {
            AppActions.showEmailDialog(activity, context, "report");
        } else if (id == R.id.nav_appidea) {
            AppActions.showEmailDialog(activity, context, "appidea");
        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
