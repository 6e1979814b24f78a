package com.dranevan.android.animatedchristmaswallpaper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.q;
import android.support.v7.widget.az;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.b_2;
import com.a.a.c_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * sources and types are parallel lists: index i in both describes one slide. The page count comes
 * from sources, so types must be at least as long.
 */
public class SlidePagerAdapter extends q {

    //Global variables...
    private Context context;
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
    public int a() {
        return sources.size();
    }

    @Override
    public boolean a(View view, Object object) {
        // A page's key object is its own view, so view and key are compared directly.
        return view.equals(object);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object a(ViewGroup container, final int position) {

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
                ActivityMain.drawerLayout.e(Gravity.START);
            }
        });

        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                az popup = new az(context, optionButton);

                // Clicks are matched by title text, so these strings must equal the ones checked
                // in the listener.
                popup.a().add("Share this app");
                popup.a().add("Rate this app");
                popup.a().add("Try other apps");

                popup.a(new az.b() {
                    @Override
                    public boolean a(MenuItem item) {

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
                popup.b();
            }
        });

        // For loading images...
        com.a.a.g.e options = new com.a.a.g.e();
        options.a(R.drawable.bg_loader);
        options.b(R.drawable.bg_error);
        options.b(com.a.a.c.b.i.a);

        // Uses the same "Drawble"/"Url" type strings as the grid. Url slides load only when
        // online; otherwise nothing is loaded.
        if (types.get(position).equals("Drawble")){
            try {
                c_2.b(context).b(options)
                        .a(Integer.valueOf(context.getResources().getIdentifier(sources.get(position),"drawable",context.getPackageName()))
                        ).a(b_2.a(android.R.anim.fade_in)).a(imageView);
            } catch (Error | Exception e ) {
                // Ignored.
            }
        }
        else if (types.get(position).equals("Url") && AppUtils.isOnline(context)) {
            try {
                c_2.b(context).b(options)
                        .a(sources.get(position))
                        .a(b_2.a(android.R.anim.fade_in))
                        .a(imageView);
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
                // With permission, the image is handled now. Without it, the request is saved so
                // ActivityMain can finish it after request code 2 is granted.
                if (AppUtils.hasStoragePermission(context)) {
                    AppActions.createAppFolder();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date();
                    AppActions.openImage(activity, context,  types.get(position), sources.get(position), AppConfig.picturesDir);
                } else {
                    // Fields are joined with '#' in the order type, source, directory.
                    // ActivityMain splits them back in that order.
                    AppUtils.savePreference(context, "pendingDownload",  types.get(position) + "#" + sources.get(position) + "#" + AppConfig.picturesDir);
                    AppUtils.requestStoragePermission(activity, 2);
                }
            }
        });

        // Each page view is attached to the container before it is returned as its key.
        container.addView(view, 0);
        return view;
    }

    /**
     * No pager state is saved, and the restore method below ignores what it receives.
     */
    @Override
    public Parcelable b() {
        return null;
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }
}
