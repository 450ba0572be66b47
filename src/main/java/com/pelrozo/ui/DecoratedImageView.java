package com.pelrozo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a decorator bitmap (a badge) over the lower right quarter of its image.
 */
public class DecoratedImageView extends ImageView {

	private Bitmap decorator;

	public DecoratedImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the badge drawn over the image; null removes it.
	 */
	public void setDecorator(final Bitmap decorator) {
		this.decorator = decorator;
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (decorator != null) {
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int right = getWidth() - getPaddingRight();
			int bottom = getHeight() - getPaddingBottom();
			Rect r = new Rect((left + right) / 2, (top + bottom) / 2, right, bottom);
			canvas.drawBitmap(decorator, null, r, null);
		}
	}
}
