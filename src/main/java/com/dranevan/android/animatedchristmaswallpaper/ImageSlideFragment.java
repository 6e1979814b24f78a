/*
 * Full-screen pager built from two parallel lists that give each page's source and type. The
 * bundled image_1 through image_N always come first. When the grid has loaded from the server, the
 * server image URLs follow, counting down from the saved Total. The "Position" argument picks the
 * starting page. Each page change increments a persistent counter, and every tenth change while
 * offline shows a connection toast.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageSlideFragment extends android.support.v4.app.Fragment {

	private Context context;
	/**
	 * Index i of imageSources and of imageTypes describes the same page.
	 */
	private ArrayList<String> imageSources = new ArrayList<String>();
	private ArrayList<String> imageTypes = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_slide, null);
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		context = getContext();
		getArguments().getString("ImageLink");

		String imageType = getArguments().getString("ImageType");
		getArguments().getString("Total");
		int i = 0;
		int position = Integer.parseInt(getArguments().getString("Position"));
		// In bundled-only mode every page takes the type from the arguments.
		if (!AppUtils.getBooleanPreference(context, "isLoadFormOnline")) {
			for (i = 1; i <= AppConfig.imageCount; i++) {
				imageSources.add("image_" + i);
				imageTypes.add(imageType);
			}
		} else {
			for (i = 1; i <= AppConfig.imageCount; i++) {
				imageSources.add("image_" + i);
				imageTypes.add("Drawble");
			}
			// For example, Total 3 appends URLs ending sl=3, sl=2 and sl=1.
			for (i = 0; i < AppUtils.getIntPreference(context, "Total"); i++) {
				imageSources
						.add(AppConfig.baseUrl
								+ "/v1/getimage?type=animated&sl="
								+ (AppUtils.getIntPreference(context, "Total") - i));
				imageTypes.add("Url");
			}
		}
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setPageTransformer(true, new ZoomPageTransformer());
		pager.setAdapter(new SlidePagerAdapter(ActivityMain.activity,
				imageSources, imageTypes));

		if (!AppUtils.getBooleanPreference(context, "isLoadFormOnline")) {
			pager.setCurrentItem(position);
		} else {
			pager.setCurrentItem(position);
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Stored as a preference, so the count carries across screens and launches.
				AppUtils.saveIntPreference(context, "numberOfSliding",
						AppUtils.getIntPreference(context, "numberOfSliding") + 1);
				if (!AppUtils.isOnline(context)
						&& AppUtils.getIntPreference(context, "numberOfSliding") % 10 == 0) {
					AppUtils.showConnectionError(context);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return v;
	}
}
