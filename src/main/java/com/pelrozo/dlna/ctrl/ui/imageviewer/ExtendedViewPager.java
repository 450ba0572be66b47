/*
 * Subclasses the support ViewPager so an ImageZoomer child decides through canPan whether it takes
 * a horizontal drag; other views keep the pager's default scroll check.
 */
package com.pelrozo.dlna.ctrl.ui.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lets an {@link ImageZoomer} page consume horizontal drags before the pager scrolls.
 */
public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // dx is negated before the call, so canPan receives the opposite sign of the pager's drag
        // delta.
        if (v instanceof ImageZoomer)
            return ((ImageZoomer)v).canPan(-dx);
        return super.canScroll(v, checkV, dx, x, y);
    }
}
