package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator 2.4.1's IconPagerAdapter (the apklib's own file is left out of
 * the build): the app's pages name their icon by resource id or, when that is 0, by an image URI.
 */
public interface IconPagerAdapter {
	/** The page's icon resource, or 0 when the page's icon is given by getIconUri. */
	int getIconResId(int index);

	/** The URI of the page's icon image, used when getIconResId gives 0. */
	String getIconUri(int index);

	// From PagerAdapter
	int getCount();
}
