/*
 * Static helpers the screens call for sharing the app, opening store pages, composing an email,
 * opening the slideshow and saving a GIF. Saving runs openImage, then downloadImage, then a
 * DownloadTask: openImage turns a bundled image name into a server path, and downloadImage checks
 * connectivity and storage permission, makes the app folder and starts the task with a
 * ProgressDialog. openSlideshow packs its arguments as strings into a Bundle for
 * ImageSlideFragment and swaps it into frame_container through the static
 * ActivityMain.fragmentManager, so the main activity must have set that manager before this is
 * called.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppActions {

	/**
	 * Offers a plain-text chooser whose subject is the app name and whose text repeats the name
	 * above a store link built from this app's package name.
	 */
	public static void shareApp(Context context) {
		String title = context.getResources().getString(R.string.appFullName);
		String bodyText = "Download app from:\n https://play.google.com/store/apps/details?id="
				+ context.getPackageName();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + bodyText);
		sharingIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * The action picks a pair of URIs: one for the installed store app and one for a browser. For
	 * example, "openApp" with dev "x" and app "y" targets id com.x.android.y. Any other action
	 * leaves both URIs null.
	 */
	public static void openStorePage(Context context, String action, String dev,
			String app) {
		String uri = null;
		String weburi = null;
		if (action.equals("openApp")) {
			uri = "market://details?id=com." + dev + ".android." + app;
			weburi = "https://play.google.com/store/apps/details?id=com." + dev
					+ ".android." + app;
		} else if (action.equals("rateApp")) {
			uri = "market://details?id=" + context.getPackageName();
			weburi = "https://play.google.com/store/apps/details?id="
					+ context.getPackageName();
		} else if (action.equals("developerPage")) {
			uri = "market://search?q=pub:" + dev;
			weburi = "https://play.google.com/store/search?q=pub:" + dev;
		}
		// When offline, only a connection toast is shown and nothing is started.
		if (AppUtils.isOnline(context)) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(uri)));
			} catch (ActivityNotFoundException anfe) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(weburi)));
			}
		} else {
			AppUtils.showConnectionError(context);
		}
	}

	/**
	 * The dialog is hosted by activity, while context starts the chooser and reads resources.
	 * Field values are read only when Send is pressed. The "appidea" action only relabels the
	 * subject field, the message hint and the title.
	 */
	public static void showEmailDialog(Activity activity, final Context context,
			String action) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialouge_email);
		dialog.setTitle("Send Email");
		final EditText etTo = (EditText) dialog.findViewById(R.id.editTextTo);
		final EditText etSubject = (EditText) dialog
				.findViewById(R.id.editTextSubject);
		final EditText etMessage = (EditText) dialog
				.findViewById(R.id.editTextMessage);
		if (action.equals("appidea")) {
			TextView t4 = (TextView) dialog.findViewById(R.id.textViewSubject);
			t4.setText("App Title");
			etMessage.setHint("Description of your App");
			dialog.setTitle("Send App idea");
		}
		Button btnSend = (Button) dialog.findViewById(R.id.buttonSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String emailto = etTo.getText().toString();
				String emailsub = etSubject.getText().toString();
				String emailmsg = etMessage.getText().toString();
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { emailto });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						emailsub);
				emailIntent
						.putExtra(android.content.Intent.EXTRA_TEXT, emailmsg
								+ "\n\n-"
								+ context.getResources().getString(
										R.string.appFullName) + " 1.0.1");
				emailIntent.setType("message/rfc822");
				// The dialog is dismissed only once the chooser starts. On failure it stays open
				// with its fields refilled, and the message field now ends with the signature
				// line.
				try {
					context.startActivity(Intent.createChooser(emailIntent,
							"Choose an Email client :"));
					dialog.dismiss();
				} catch (android.content.ActivityNotFoundException ex) {
					etTo.setText(emailto);
					etSubject.setText(emailsub);
					etMessage.setText(emailmsg
							+ "\n\n-"
							+ context.getResources().getString(
									R.string.appFullName) + " 1.0.1");
					AppUtils.showShortToast(context,
							"No email client installed.");
				}
			};
		});
		dialog.show();
	}

	/**
	 * mkdirs also creates missing parent directories, and its result is not checked.
	 */
	public static void createAppFolder() {
		File folder = new File(AppConfig.appDataDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Every value is passed as a String. ImageSlideFragment parses "Position" with
	 * Integer.parseInt, so it must be a decimal number.
	 */
	public static void openSlideshow(Context context, String imageLink,
			String imageType, String total, String postion,
			boolean backstack) {
		Bundle b = new Bundle();
		b.putString("ImageLink", imageLink);
		b.putString("ImageType", imageType);
		b.putString("Total", total);
		b.putString("Position", postion);

		ImageSlideFragment frag = new ImageSlideFragment();
		frag.setArguments(b);

		try {
			// With backstack true, Back returns to the fragment being replaced. Otherwise the
			// slideshow simply takes its place.
			if (backstack) {
				ActivityMain.fragmentManager
						.beginTransaction()
						.setCustomAnimations(

								android.R.anim.fade_out,
								android.R.anim.fade_out, R.anim.ren,
								R.anim.rex)

						.replace(R.id.frame_container, frag)
						.addToBackStack(null).commit();
			} else {
				ActivityMain.fragmentManager
						.beginTransaction()
						.setCustomAnimations(

								android.R.anim.fade_out,
								android.R.anim.fade_out, R.anim.ren,
								R.anim.rex)

						.replace(R.id.frame_container, frag).commit();
			}
		} catch (Exception e) {
			AppUtils.showGenericError(context);
		}
	}

	/**
	 * "Url" downloads imageSrc as given, and "Drawble" maps a bundled name to a GIF on the server
	 * under baseUrl. Any other type does nothing.
	 */
	public static void openImage(Activity activity, Context context,
			String imageType, String imageSrc, String destinationDir) {
		if (imageType.equals("Url")) {
			downloadImage(activity, context, imageSrc, destinationDir);
		} else if (imageType.equals("Drawble")) {
			downloadImage(activity, context, AppConfig.baseUrl
					+ "/v1/animated/drawble/" + imageSrc + ".gif",
					destinationDir);
		}
	}

	/**
	 * When permission is missing, this call only asks for it, with request code 2, and downloads
	 * nothing.
	 */
	public static void downloadImage(final Activity activity,
			Context context, String fileUrl, String destinationDir) {
		if (AppUtils.isOnline(context)) {
			if (AppUtils.hasStoragePermission(context)) {
				createAppFolder();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date now = new Date();
				// The name uses a timestamp with one-second resolution, so two saves in the same
				// second get the same file name.
				String fileName = "Christmas_" + sdf.format(now)+".gif";
				ProgressDialog pDialog = new ProgressDialog(activity);
				// The one-element array gives the anonymous cancel listener a final reference to
				// the task. An empty callFrom makes DownloadTask show the "Saved to" toast on
				// success.
				final DownloadTask[] downloadTask = { new DownloadTask(pDialog,
						context, destinationDir, fileName, "") };
				downloadTask[0].execute(fileUrl);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling with interrupt makes the task's read loop stop at its next
						// isCancelled check. onCancelled then deletes the partial file.
						downloadTask[0].cancel(true);
					}
				});
			} else {
				AppUtils.requestStoragePermission(activity, 2);
			}
		} else {
			AppUtils.showConnectionError(context);
		}
	}
}
