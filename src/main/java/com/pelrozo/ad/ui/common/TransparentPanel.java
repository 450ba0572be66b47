/*
 * LinearLayout that paints a rounded, translucent backdrop behind its children. dispatchDraw fills
 * the measured bounds with the inner paint, strokes them with the border paint, and then draws the
 * children on top.
 */
package com.pelrozo.ad.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout {

	private Paint innerPaint, borderPaint;

	public TransparentPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public TransparentPanel(final Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		innerPaint = new Paint();
		// An alpha of 110 out of 255 gives a dark grey fill through which about 57% of what lies
		// behind shows.
		innerPaint.setARGB(110, 30, 30, 30);
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		// An alpha of 0 keeps the default border invisible until setBorderPaint supplies another
		// paint.
		borderPaint.setARGB(0, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(0);
	}

	public void setInnerPaint(final Paint innerPaint) {
		this.innerPaint = innerPaint;
	}

	public void setBorderPaint(final Paint borderPaint) {
		this.borderPaint = borderPaint;
	}


	@Override
	protected void dispatchDraw(final Canvas canvas) {
		RectF r = new RectF();
		r.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

		canvas.drawRoundRect(r, 5, 5, innerPaint);
		canvas.drawRoundRect(r, 5, 5, borderPaint);
		super.dispatchDraw(canvas);
	}
}
