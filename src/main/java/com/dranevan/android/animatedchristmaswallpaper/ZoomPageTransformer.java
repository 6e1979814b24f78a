/*
 * Page transformer where position is a page's offset from the centre: 0 for the current page, -1
 * for one page to the left and 1 for one page to the right. Pages from -1 to 0 are shown at full
 * size. Pages from 0 to 1 fade, hold their place and shrink to 0.75. Pages beyond either side are
 * hidden.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1) {
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			try {
				view.setAlpha(1 - position);
			} catch (Exception e) {
			}
			// Cancels the pager's own horizontal offset, so the page stays in place underneath
			// while the other page slides.
			view.setTranslationX(pageWidth * -position);
			// For example, position 0.5 gives a scale of 0.875 and an alpha of 0.5.
			float scaleFactor = .75f + (1 - Math.abs(position)) * .25f;
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			view.setAlpha(0);
		}
	}
}
