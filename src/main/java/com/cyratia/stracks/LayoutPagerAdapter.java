/*
 * Feeds a view pager with prebuilt layout views and maps each pager position to a visible layout
 * through findVisibleIndex. With more than two visible views the page count is enlarged so the
 * pager can be swiped far in either direction. Views are never destroyed, only moved.
 */
package com.cyratia.stracks;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyratia.widgets.MyViewPager;

final class LayoutPagerAdapter extends PagerAdapter {
	final sTracksLayout layout;
	View[] views;

	LayoutPagerAdapter(sTracksLayout layout, View[] views) {
		this.layout = layout;
		this.views = views;		
	}

	@Override
	public int getCount() {
		// With more than two visible views the count is layouts.length times 100, so 5 layouts
		// give 500 positions; otherwise it is the visible count itself.
		if(layout.countVisibleViews() > 2)
			return layout.layouts.length * 100;
		return layout.countVisibleViews();
	}

	@Override
	public String getPageTitle(final int position) {
		return "Page " + position;
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		final MyViewPager pager = (MyViewPager) container;		
		final int layoutNumberPos = layout.findVisibleIndex(position);
		View childView = views[layoutNumberPos];
		// A view can have only one parent, so it is removed before being added again at index 0,
		// and the tag stores the position it now serves.
		if(childView.getParent() == pager)
			pager.removeView(childView);
		pager.addView(childView, 0);
		childView.setTag(Integer.valueOf(position));      
		return childView;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		// The views stay in the pager: instantiateItem moves a reused view to its new position.
	}

	@Override
	public boolean isViewFromObject(final View container, final Object object) {
		// instantiateItem returns the view itself as the key, so comparing identity is enough.
		return container == object;
	}
}
