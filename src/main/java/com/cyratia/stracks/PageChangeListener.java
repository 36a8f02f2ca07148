package com.cyratia.stracks;

import androidx.viewpager.widget.ViewPager;

/**
 * Follows the main pager: the selected position becomes the current page (its view slot), and
 * the layout is refreshed for it.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final sTracksLayout layout;

	PageChangeListener(sTracksLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onPageSelected(int position) {
		// The pager position is mapped through findVisibleIndex, and the refresh runs after that,
		// so it sees the new page.
		this.layout.currentPage = this.layout.findVisibleIndex(position);
		this.layout.refreshLayout();
	}
}
