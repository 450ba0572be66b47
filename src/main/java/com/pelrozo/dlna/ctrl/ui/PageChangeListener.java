/*
 * Names ViewPager's page change callbacks as a type of this package.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener
{
}
