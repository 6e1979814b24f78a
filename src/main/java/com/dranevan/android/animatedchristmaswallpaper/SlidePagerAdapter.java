/*
 * Builds the full-screen slideshow pages from two parallel lists, sources and types; getCount
 * reads only sources, so types must be at least as long. Each page shows a zoomable image, a
 * button opening ActivityMain's static drawer, an option button with a share, rate and other-apps
 * popup, and a save area. Saving needs storage permission: without it the request is parked in the
 * pendingDownload preference and code 2 is requested, and ActivityMain.onRequestPermissionsResult
 * completes it. ActivityMain.onCreate must have run first, since pages read its static activity
 * and drawerLayout fields.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SlidePagerAdapter extends PagerAdapter {

    //Global variables...
    private Context context;
    /**
     * Refreshed from ActivityMain.activity each time a page is built, then used for permission
     * requests and openImage.
     */
    private Activity activity;
    private Uri uri = null;
    private ArrayList<String> sources, types;
    private LayoutInflater inflater;

    public SlidePagerAdapter(Context context, ArrayList<String> sources, ArrayList<String> types) {
        this.context = context;
        this.sources = sources;
        this.types = types;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches a key only
        // when they are the same object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key passed back is the page view from instantiateItem, so removing it detaches that
        // page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        //Holder...
        View view = inflater.inflate(R.layout.item_slide, null);
        assert view != null;

        // Accessing activity from content...
        activity = ActivityMain.activity;

        // Views...
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);
        ImageView navButton = (ImageView) view.findViewById(R.id.navButton);
        final ImageView optionButton = (ImageView) view.findViewById(R.id.optionButton);

        // OnClickListeners...
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.drawerLayout.openDrawer(Gravity.START);
            }
        });

        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu items are added without ids, so the listener below dispatches on title
                // text; a title compared there must match an added title exactly to have any
                // effect.
                PopupMenu popup = new PopupMenu(context, optionButton);

                popup.getMenu().add("Share this app");
                popup.getMenu().add("Rate this app");
                popup.getMenu().add("Try other apps");

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getTitle().equals("Share this app")) {
                            AppActions.shareApp(context);
                        }else if (item.getTitle().equals("Share this Designs")){
                            if (AppUtils.hasStoragePermission(context)) {
                                AppActions.createAppFolder();
                            } else {
                                AppUtils.requestStoragePermission(activity, 2);
                            }
                        }
                        else if (item.getTitle().equals("Rate this app")){
                            AppActions.openStorePage(context, "rateApp", "", "");
                        }else if (item.getTitle().equals("Try other apps")){
                            AppActions.openStorePage(context, "developerPage", "exampledeveloper", "");
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // For loading images...
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.placeholder(R.drawable.bg_loader);
        options.error(R.drawable.bg_error);
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        // "Drawble" sources are resource names resolved to ids in this package. "Url" sources load
        // only when AppUtils reports the device online; otherwise the image view stays as
        // inflated. Load failures in both branches are swallowed.
        if (types.get(position).equals("Drawble")){
            try {
                Glide.with(context).applyDefaultRequestOptions(options)
                        .load(Integer.valueOf(context.getResources().getIdentifier(sources.get(position),"drawable",context.getPackageName()))
                        ).transition(GenericTransitionOptions.with(android.R.anim.fade_in)).into(imageView);
            } catch (Error | Exception e ) {
                // Ignored.
            }
        }
        else if (types.get(position).equals("Url") && AppUtils.isOnline(context)) {
            try {
                Glide.with(context).applyDefaultRequestOptions(options)
                        .load(sources.get(position))
                        .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                        .into(imageView);
            } catch (OutOfMemoryError e) {
                // Ignored.
            } catch (Exception e) {
                // Ignored.
            }
        }

        //Save bottom View...
        View includeSave = view.findViewById(R.id.includeSave);
        includeSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission the folder is made before openImage gets the type, source and
                // pictures directory. Without it those three values are stored joined by #, for
                // ActivityMain to split once request code 2 is granted; for example "Url",
                // "pic.jpg" and "dir" become "Url#pic.jpg#dir".
                if (AppUtils.hasStoragePermission(context)) {
                    AppActions.createAppFolder();
                    AppActions.openImage(activity, context,  types.get(position), sources.get(position), AppConfig.picturesDir);
                } else {
                    AppUtils.savePreference(context, "pendingDownload",  types.get(position) + "#" + sources.get(position) + "#" + AppConfig.picturesDir);
                    AppUtils.requestStoragePermission(activity, 2);
                }
            }
        });

        // Adds the page to the pager's container at child index 0, and the view returned below
        // becomes the page's key.
        container.addView(view, 0);
        return view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state, and restoreState below ignores what it receives,
        // so after restoration pages are rebuilt from the lists.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
