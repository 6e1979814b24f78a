/*
 * Grid adapter that turns each Item into a tile whose image is loaded with Glide and whose tap
 * opens the slideshow through AppActions.openSlideshow. The item's type picks the image source:
 * "Drawble" treats source as a drawable resource name in this package, "Url" loads source as an
 * address, and any other type loads nothing. Positions double as both item objects and ids.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    
    //Global variables...
    private Context context;
    private List<Item> items;
    private LayoutInflater inflater = null;

    public ImageGridAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Holder/ItemView...
        final View itemView = inflater.inflate(R.layout.item_grid,null);

        // Image loading with options...
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // The same side_nav_bar drawable shows while loading and on failure; DiskCacheStrategy.ALL
        // keeps both original and transformed images in Glide's disk cache.
        options.placeholder(R.drawable.side_nav_bar);
        options.error(R.drawable.side_nav_bar);
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        if (items.get(position).getType().equals("Drawble")){
            try {
                // getIdentifier maps the name in source to a resource id; any Error or Exception
                // from the lookup or load is swallowed, so the tile is still returned.
                Glide.with(context).applyDefaultRequestOptions(options)
                        .load(Integer.valueOf(context.getResources().getIdentifier(items.get(position).getSource(),"drawable",context.getPackageName()))
                        ).into((ImageView) itemView.findViewById(R.id.image));
            } catch (Error | Exception e) {
                // Ignored.
            }
        }
        else if (items.get(position).getType().equals("Url")) {
            try {
                Glide.with(context).applyDefaultRequestOptions(options)
                        .load(items.get(position).getSource())
                        .into((ImageView) itemView.findViewById(R.id.image));
            } catch (Error | Exception e) {
                // Ignored.
            }
        }

        // OnClickListener....
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the slideshow the item's source, type and file name, its grid position as
                // a string, and a true flag.
                AppActions.openSlideshow(context, items.get(position).getSource(), items.get(position).getType(), items.get(position).getFileName(), String.valueOf(position), true);
            } });

        return itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Item; code needing the data reads items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
}
