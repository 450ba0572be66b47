/*
 * Turns a released Back key into a back step of the owning browse fragment's navigator, consuming
 * the key only when that step succeeds.
 */
package com.pelrozo.dlna.ctrl.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {

	private BrowseFragment owner;

	BackKeyListener(BrowseFragment browseFragment) {
		this.owner = browseFragment;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;

		if( (keyCode == KeyEvent.KEYCODE_BACK) &&
			(event.getAction() == KeyEvent.ACTION_UP) ) {

			result = owner.navigator.goBack();
		}

		return result;
	}
}
