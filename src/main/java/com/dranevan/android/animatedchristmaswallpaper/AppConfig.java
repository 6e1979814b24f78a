/*
 * Static settings computed once, on the class's first use: the app data folder, the public
 * Pictures folder, the server base URL and the count of bundled images. Both appDataDir and
 * baseUrl read ActivityMain.context, so that must be set before anything touches this class.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.os.Environment;

public class AppConfig {
	/**
	 * For package p this is the external storage root followed by /Android/data/p/Data.
	 */
	public static String appDataDir = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/"
			+ ActivityMain.context.getPackageName()
			+ "/Data";
	public static String picturesDir = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	/**
	 * The system property "wallpaper.server" overrides the default host, and the package name is
	 * appended as a path segment.
	 */
	public static String baseUrl = System.getProperty("wallpaper.server", "http://app.wallpaper-backend.example") + "/"
			+ ActivityMain.context.getPackageName();
	/**
	 * The number of bundled images, used by the grid's seed loop, its end-of-paging check and the
	 * slideshow's lists.
	 */
	public static int imageCount = 23;
}
