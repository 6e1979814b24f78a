/*
 * Grid of thumbnails that starts with the bundled images and then appends server pages as the user
 * scrolls to the end. On its first view the fragment adds imageCount "Drawble" items and resets
 * the isLoadFormOnline and Total preferences that ImageSlideFragment reads. Reaching the last item
 * starts a PageLoadTask when no load is running and more remain. parsePage appends the items,
 * saves the server total and advances page. The loading flag keeps requests from overlapping: it
 * starts true and is cleared only at the end of onCreateView.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ImageGridFragment extends android.support.v4.app.Fragment {

	private Context context;
	private int page = 1;
	private int pageSize = 20;
	private ImageGridAdapter adapter;
	private int loadedCount = 0;
	private boolean hasMore = true;
	private boolean loading = true;
	private boolean firstLoad = true;
	private LinearLayout loadingView;

	/**
	 * Kept on the fragment instance, so items survive view recreation, while the adapter is
	 * rebuilt around them each time.
	 */
	List<Item> items = new ArrayList<Item>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_gridscroll, null);
		context = getActivity();
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.show();

		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		// firstLoad stops a recreated view from adding the bundled items a second time.
		if (firstLoad) {
			firstLoad = false;
			AppUtils.savePreference(context, "isLoadFormOnline", "false");
			AppUtils.saveIntPreference(context, "Total", 0);
			// Adds smimage_1 through smimage_23, each carrying total "23".
			for (int i = 1; i <= AppConfig.imageCount; i++) {
				items.add(new Item("smimage_" + i, "Drawble",
						String.valueOf(AppConfig.imageCount), "", ""));
				loadedCount++;
			}
		}
		adapter = new ImageGridAdapter(context, items);
		gridView.setNumColumns(2);
		gridView.setAdapter(adapter);

		loadingView = (LinearLayout) v.findViewById(R.id.linearLayout);
		loadingView.setVisibility(View.GONE);
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Also true when every item fits on screen. For example, 0 + 23 == 23 starts a
				// load without any scrolling.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (AppUtils.isOnline(context)) {
						if (!loading && hasMore) {
							final StringBuilder url = new StringBuilder();
							// For example, the first request ends with page=1&limit=20.
							url.append(AppConfig.baseUrl + "/v1/getpage?");
							url.append("type=animated&");
							url.append("page=" + page + "&");
							url.append("limit=" + pageSize);
							loadingView.setVisibility(View.VISIBLE);
							new PageLoadTask().execute(url.toString());
							AppUtils.showShortToast(context,
									"loading...");
						}
					} else {
						AppUtils.showConnectionError(context);
					}
				}
			}
		});
		loading = false;
		return v;
	}

	/**
	 * Inner task that shares the fragment's fields. onPreExecute runs on the UI thread before the
	 * fetch, so loading is already set by then.
	 */
	class PageLoadTask extends AsyncTask<String, String, String> {

		private String result = null;

		@Override
		protected String doInBackground(String... sUrl) {
			return fetchPage(sUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			parsePage(result);
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			loadingView.setVisibility(View.VISIBLE);
		}

		protected String fetchPage(String... sUrl) {
			try {
				result = AppUtils.sendPostRequest(sUrl[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A network failure returns "", which makes parsePage's JSONObject throw
			// JSONException. parsePage logs it, hides the spinner and clears loading.
			return result;
		}

		@Override
		protected void onCancelled() {
			loading = false;
		}

		/**
		 * Expects a response with "success", "total", "count" and "images" whose entries have
		 * "thumburl". When success is "0", its message is shown as a toast.
		 */
		protected void parsePage(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("success").equals("1")) {
					AppUtils.savePreference(context, "isLoadFormOnline", "true");
					// Total is saved so the slideshow can build one URL per server image.
					AppUtils.saveIntPreference(context, "Total",
							Integer.parseInt(json.getString("total")));
					int i = 0;
					for (i = 0; i < Integer.parseInt(json.getString("count")); i++) {
						items.add(new Item(json.getJSONArray("images")
								.getJSONObject(i).getString("thumburl"), "Url",
								json.getString("total"), "", ""));
						adapter.notifyDataSetChanged();
						loadedCount++;
					}

					// page advances only when every item of the page was added.
					if (i == Integer.parseInt(json.getString("count"))) {
						page++;
						loading = false;
						loadingView.setVisibility(View.GONE);
					}

					// loadedCount includes the bundled images, e.g. 23 bundled + 40 fetched ends
					// paging at total 40, which counts only the server's images.
					if (loadedCount == AppConfig.imageCount + Integer.parseInt(json
							.getString("total"))) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				} else if (json.getString("success").equals("0")) {
					AppUtils.showShortToast(context,
							json.getString("message"));
					loading = false;
					loadingView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loading = false;
				loadingView.setVisibility(View.GONE);
			}
		}
	}
}
