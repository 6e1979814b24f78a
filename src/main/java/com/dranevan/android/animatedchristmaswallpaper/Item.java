/*
 * Holds the five strings describing one wallpaper entry, fixed at construction; only source, type
 * and fileName have getters, which ImageGridAdapter reads to load a tile and open the slideshow.
 */
package com.dranevan.android.animatedchristmaswallpaper;

public class Item {

    private String source, type, fileName, link, description;

    public Item(String source, String type, String fileName, String link, String description) {
        this.source = source;
        this.type = type;
        this.fileName = fileName;
        this.link = link;
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

}
