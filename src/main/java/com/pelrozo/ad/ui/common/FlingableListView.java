/*
 * ListView that swallows requests to stop touch interception: a child's request never sets the
 * list's own flag and never reaches its parents, so an enclosing view can still take over
 * gestures.
 */
package com.pelrozo.ad.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FlingableListView extends ListView {

	public FlingableListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlingableListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public FlingableListView(final Context context) {
		super(context);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Deliberately ignored: parents may always intercept touch events.
	}
}
