/*
 * Runnable tied to the UnderlinePageIndicator passed in; run reads that indicator's fading flag.
 */
package com.pelrozo.dlna.ctrl.ui;

final class IndicatorRunnable implements Runnable {

	private UnderlinePageIndicator indicator;

	IndicatorRunnable(UnderlinePageIndicator x) {
		indicator = x;
	}

	@Override
	public final void run() {
		if (!indicator.fading) {
		}
	}

}
