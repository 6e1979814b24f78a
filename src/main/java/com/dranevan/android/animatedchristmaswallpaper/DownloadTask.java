/*
 * Background download that streams one URL into savePath/fileName and shows percentage progress in
 * the ProgressDialog it was given. doInBackground returns null on success and the exception text
 * on failure. onPostExecute deletes the file on failure, and onCancelled deletes any partial file.
 * The action string only decides whether the "Saved to" toast appears.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private ProgressDialog progressDialog;
	private String destDir;
	private String savePath;
	private String fileName;
	private String action;

	/**
	 * callFrom becomes action. The three share values checked in onPostExecute suppress the
	 * success toast.
	 */
	public DownloadTask(ProgressDialog pDialog, Context context,
			String destinationDir, String destinationFile, String callFrom) {
		this.context = context;
		this.progressDialog = pDialog;
		this.destDir = destinationDir;
		this.fileName = destinationFile;
		this.action = callFrom;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage("Saving...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A cancelable dialog lets Back cancel it, which fires the cancel listener the caller
		// attached.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
		// savePath is set here, before doInBackground uses it to build the output path.
		savePath = destDir;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			input = connection.getInputStream();
			output = new FileOutputStream(new File(savePath + "/" + fileName));

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// This is -1 when the server sends no length, and then the bar stays at 0.
			int downloadFileSize = connection.getContentLength();

			while ((count = input.read(data, 0, 1024)) != -1) {
				// Returning null after cancel is harmless: a cancelled AsyncTask runs onCancelled
				// instead of onPostExecute.
				if (isCancelled()) {
					input.close();
					return null;
				}
				total += count;
				if (downloadFileSize > 0) {
					// For example, 512 of 2048 bytes publishes 25.
					this.publishProgress((int) (total * 100 / downloadFileSize));
				}
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// A non-null result marks failure for onPostExecute.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... percent) {
		super.onProgressUpdate(percent);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(percent[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result != null) {
			// Removes the partly written file before reporting "Failed !".
			new File(savePath + "/" + fileName).delete();
			AppUtils.showShortToast(context, "Failed !");
			this.cancel(true);
		} else {
			this.cancel(true);
			if (!action.equals("shareToMessanger")
					&& !action.equals("shareToOthers")
					&& !action.equals("shareToEditors")) {
				AppUtils.showLongToast(context, "Saved to " + savePath + "/"
						+ fileName);
			}
		}
	}

	@Override
	protected void onCancelled() {
		// The file is deleted only if it exists, because cancel can come before the output stream
		// was opened.
		File file = new File(savePath + "/" + fileName);
		if (file.exists()) {
			file.delete();
		}
		AppUtils.showShortToast(context, "Download cancel !");
	}
}
