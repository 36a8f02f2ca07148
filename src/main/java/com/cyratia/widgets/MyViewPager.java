package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util.BitmapTinter;

/**
 * The main screen's pager: pages by item index, and reports height changes to a listener
 * (onEvent with the new and the old height).
 */
public class MyViewPager extends ViewPager {

    BitmapTinter pageHeightListener;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the neighbours of the current page built, so swiping shows them at once. */
    public void initPages() {
        // Keeps two pages on each side of the current one built.
        setOffscreenPageLimit(2);
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    public void setCurrentPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    public void setPageHeightListener(BitmapTinter listener) {
        pageHeightListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real height change reaches the listener, as (new, old); the first layout reports
        // an old height of 0.
        if (pageHeightListener != null && h != oldh)
            pageHeightListener.onEvent(h, oldh);
    }

    /** A disabled pager keeps its page: swipes go to the page's own views. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same rule applies to touches the pager would handle itself.
        return isEnabled() && super.onTouchEvent(event);
    }
}
