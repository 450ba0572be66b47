package com.pelrozo.dlna.ctrl.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pager over a list of prebuilt views. Each page's key object is the view itself, which is what
 * isViewFromObject compares.
 */
public final class ViewListPagerAdapter extends PagerAdapter {

	private String logTag = this.getClass().getName();
	private Logger logger = Logger.getLogger(logTag);

	private ViewPager pager = null;

	private ArrayList<View> views = new ArrayList<View>();

	public ViewListPagerAdapter(ViewPager pager) {
		this.pager = pager;

		logger.logp(Level.FINE, logTag, "()", "Object constructed.");
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public final int getItemPosition(Object object) {
		// A view's position is its index in the list. A view no longer in the list reports
		// POSITION_NONE, so the pager drops its page.
		int index = views.indexOf(object);

		if (index == -1) {
			index = POSITION_NONE;
		}

		return index;
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);

		// A view can have only one parent. Detaching it from an earlier container first keeps
		// addView from throwing IllegalStateException.
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}

		container.addView(view);

		return view;
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		logger.entering(logTag, "destroyItem(container, position, object)", position);
		View view = views.get(position);
		container.removeView(view);
		logger.exiting(logTag, "destroyItem(container, position, object)");
	}

	@Override
	public final int getCount() {
		return views.size();
	}

	/**
	 * Determines whether a page View is associated with a specific key object. The ViewPager uses this method to confirm if
	 * the page matches with the original object.
	 *
	 * @param view
	 *            Page View to check for association with original object.
	 * @param object
	 *            Object to check for association with view.
	 * @return Boolean value indicates whether view and objects are associated.
	 */
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Appends at the end and returns the new index; for example, a list holding 3 views returns 3.
	 */
	public final int addView(View view) {
		return insertView(view, views.size());
	}

	public final View getView(int position) {
		return views.get(position);
	}

	// Add "view" at "position" to "views"
	public final int insertView(View view, int position) {
		logger.entering(logTag, "addView(v, position)", position);

		// Detach and reattach the adapter so the pager rebuilds its pages
		pager.setAdapter(null);
		// Valid positions run from 0 to size(). Views at or after position move up by one.
		views.add(position, view);
		pager.setAdapter(this);

		logger.exiting(logTag, "addView(v, position)");
		return position;
	}

	// Remove "view" at "position" from "views"
	public final View removeView(int position) {
		logger.entering(logTag, "removeView(position)", position);

		// Uses the same detach and reattach as insertView, so the pager rebuilds its pages from
		// the shortened list.
		pager.setAdapter(null);
		View view = views.remove(position);
		pager.setAdapter(this);

		logger.exiting(logTag, "removeView(position)", view);

		return view;
	}
}
