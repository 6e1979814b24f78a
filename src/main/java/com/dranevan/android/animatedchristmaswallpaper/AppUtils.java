/*
 * Shared static helpers for toasts, connectivity checks, typed preference storage, the
 * storage-write permission and a simple form POST. Every preference key is stored with prefSuffix
 * appended, so the save and get methods must be paired by type for a given key. The fragments use
 * these preferences to pass the load mode and the server total between screens.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class AppUtils {

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showConnectionError(Context context) {
		Toast.makeText(context, "Internet connection Error!", Toast.LENGTH_SHORT)
				.show();
	}

	public static void showGenericError(Context context) {
		Toast.makeText(context, "Error !", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appended to every key. Changing it hides all earlier values, so reads fall back to their
	 * defaults.
	 */
	public static String prefSuffix = "_v4";

	/**
	 * A missing active network counts as offline, and a network that is still connecting counts as
	 * online.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			return netInfo.isConnectedOrConnecting();
		}
		return false;
	}

	/**
	 * The strings "true" and "false" are stored as booleans, so those keys must be read with
	 * getBooleanPreference, because SharedPreferences throws ClassCastException when getString
	 * meets a boolean. commit writes synchronously.
	 */
	public static void savePreference(Context context, String key, String value) {
		SharedPreferences.Editor sp = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		if (value.equals("true")) {
			sp.putBoolean(key + prefSuffix, true);
		} else if (value.equals("false")) {
			sp.putBoolean(key + prefSuffix, false);
		} else {
			sp.putString(key + prefSuffix, value);
		}
		sp.commit();
	}

	public static void saveIntPreference(Context context, String key, int value) {
		SharedPreferences.Editor sp = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		sp.putInt(key + prefSuffix, value);
		sp.commit();
	}

	/**
	 * A missing key returns the four-letter string "null", not a null reference.
	 */
	public static String getPreference(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String name = prefs.getString(key + prefSuffix, "null");
		return name;
	}

	/**
	 * Defaults to false, so isLoadFormOnline reads false until a value is saved.
	 */
	public static Boolean getBooleanPreference(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isDataSavedOnNext = prefs.getBoolean(key + prefSuffix, false);
		return isDataSavedOnNext;
	}

	/**
	 * Defaults to 0 when the key is missing.
	 */
	public static int getIntPreference(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final int dsfault_row_index = 0;
		int loaded_row_index = prefs.getInt(key + prefSuffix,
				dsfault_row_index);
		return loaded_row_index;
	}

	public static boolean hasStoragePermission(Context context) {
		int permission = ContextCompat.checkSelfPermission(context,
				"android.permission.WRITE_EXTERNAL_STORAGE");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The request code lets the result callback tell requests apart: downloadImage passes 2 and
	 * checkStoragePermission passes 1.
	 */
	public static void requestStoragePermission(Activity activity,
			int requestCode) {
		String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * When the system says a rationale should be shown, the user only gets a toast and no request
	 * is made.
	 */
	public static void checkStoragePermission(Activity activity, Context context) {
		boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
				"android.permission.WRITE_EXTERNAL_STORAGE");
		if (shouldProvideRationale) {
			AppUtils.showLongToast(context,
					"Storage permission is disabled.");
		} else {
			ActivityCompat
					.requestPermissions(
							activity,
							new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
							1);
		}
	}

	/**
	 * Posts the fixed form body SubmitPostRequest=y and returns the response. Only the encoding
	 * step can throw out of this method, and any failure after it returns "".
	 */
	public static String sendPostRequest(String urlAddress)
			throws UnsupportedEncodingException {
		// Construct data
		String data = URLEncoder.encode("SubmitPostRequest", "UTF-8") + "="
				+ URLEncoder.encode("y", "UTF-8");
		// Send data
		try {
			String urlStr = urlAddress;
			// Only spaces are escaped. For example, "a b" becomes "a%20b".
			if (urlAddress.contains(" ")) {
				urlStr = urlStr.replace(" ", "%20");
			}
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// readLine strips line endings, and each line gets '\n' back, so "x\r\ny" comes back
			// as "x\ny\n".
			while ((line = rd.readLine()) != null) {
				sb.append(line + '\n');
			}
			rd.close();
			return sb.toString();
		} catch (Throwable t) {
			return "";
		}
	}

}
