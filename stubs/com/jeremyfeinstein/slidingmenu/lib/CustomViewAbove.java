// Stand-in for the SlidingMenu library's CustomViewAbove (com.jeremyfeinstein.slidingmenu.lib), which no
// registry serves. Only its nested listener interface is used by the app (MainActivity implements it).
package com.jeremyfeinstein.slidingmenu.lib;

public class CustomViewAbove {

	/** Told when the content above the menu moves (position 0 = menu open, 1 = content shown). */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}
}
