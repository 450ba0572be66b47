/*
 * A view that draws a bar, one page wide, under a ViewPager and slides it as the pages scroll.
 * Page position and scroll fraction arrive through onPageScrolled and onPageSelected, and each
 * callback is then passed on to an optional delegate listener. When fading is on, fadeRunnable is
 * posted a delay after scrolling settles and is cancelled, with the bar made fully opaque, once
 * scrolling starts again.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelrozo.dlna.ctrl.R;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UnderlinePageIndicator extends View implements PageChangeListener {
	private String className = getClass().getName();
	private Logger logger = Logger.getLogger(className);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int currentPage;
	private float positionOffset;
	/**
	 * Milliseconds to wait after scrolling settles before fadeRunnable is posted.
	 */
	private int fadeDelay;

	private int pageCount;

	/**
	 * Posted and cancelled by setFades and onPageScrolled.
	 */
	private final Runnable fadeRunnable = new IndicatorRunnable(this);

	/**
	 * Flag indicating whether the indicator fades out.
	 */
	boolean fading;


	public UnderlinePageIndicator(final Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.UnderlinePageIndicatorStyle);
	}
	
	public UnderlinePageIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Makes sure onDraw is called for this view.
		this.setWillNotDraw(false);

		// In the layout editor the constructor stops here, before any resource is read.
		if (isInEditMode()) {
			return;
		}

		final int defaultSelectedColor = getResources().getColor(R.color.holo_blue);

		setFades(false);
		setSelectedColor(defaultSelectedColor);
		setFadeDelay(300);
		setFadeLength(400);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

		logger.log(Level.FINE, "Object constructed : ", this);
	}


	public void setFades(final boolean fades) {
		// Only a change acts: enabling posts the fade task, and disabling cancels it and restores
		// full opacity.
		if (fades != fading) {
			fading = fades;
			if (fades) {
				post(fadeRunnable);
			}
			else {
				removeCallbacks(fadeRunnable);
				paint.setAlpha(0xFF);
				invalidate();
			}
		}
	}


	public void setFadeDelay(final int fadeDelayVal) {
		fadeDelay = fadeDelayVal;
	}


	public void setFadeLength(final int fadeLengthVal) {
	}


	public void setSelectedColor(final int selectedColor) {
		paint.setColor(selectedColor);
		invalidate();
	}


	/**
	 * Sets the page count of this indicator.
	 * @param pageCountVal Number of Pages
	 */
	public void setCount(final int pageCountVal) {
		pageCount = pageCountVal;
	}


	@Override
	protected void onDraw(final Canvas canvas) {
		logger.entering(className, "onDraw(canvas)");
		super.onDraw(canvas);
		// With fewer than two pages, nothing is drawn.
		if (pageCount < 2) {
			return;
		}
		// A page past the end is clamped to the last page; setCurrentItem invalidates the view, so
		// the bar is drawn on the next pass.
		if (currentPage >= pageCount) {
			setCurrentItem(pageCount - 1);
			return;
		}

		final int paddingLeft = getPaddingLeft();
		final int width = getWidth() - paddingLeft - getPaddingRight();
		// Example: 300 px of inner width and 3 pages give a delta of 100, so page 1 at an offset
		// of 0.5 starts 150 px after the left padding.
		final float delta = width / (pageCount * 1.0f);
		final float left = paddingLeft + (currentPage + positionOffset) * delta;
		final float top = getPaddingTop();
		final float lineBottom = getHeight() - getPaddingBottom();

		canvas.drawRect(left, top, left + delta, lineBottom, paint);
		
		logger.exiting(className, "onDraw(canvas)");
	}


	public void setViewPager(final ViewPager view, final int initialPosition) {
		// Sets only the starting page.
		setCurrentItem(initialPosition);
	}


	public void setViewPager(final ViewPager view) {
	}


	public void setCurrentItem(final int item) {
		currentPage = item;
		invalidate();
	}


	@Override
	public void onPageScrollStateChanged(final int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}


	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		logger.entering(className, "onPageScrolled(position, positionOffset, positionOffsetPixels)", position);
		currentPage = position;
		this.positionOffset = positionOffset;
		if (fading) {
			// A non-zero pixel offset means the pages are moving, so the pending fade is
			// cancelled; an offset of 0 schedules it after fadeDelay.
			if (positionOffsetPixels > 0) {
				removeCallbacks(fadeRunnable);
				paint.setAlpha(0xFF);
			}
			else {
				postDelayed(fadeRunnable, fadeDelay);
			}
		}
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		logger.exiting(className, "onPageScrolled(position, positionOffset, positionOffsetPixels)");
	}


	@Override
	public void onPageSelected(final int position) {
		logger.entering(className, "onPageSelected(position)", position);
		currentPage = position;
		// Selection resets the offset, so the bar lands exactly on the chosen page.
		positionOffset = 0;
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
		logger.exiting(className, "onPageSelected(position)");
	}


	/**
	 * Binds Delegate listener
	 * @param listener listener for page changes
	 */
	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		// The delegate receives each callback after the indicator has updated itself.
		pageChangeListener = listener;
	}

}
